package com.jalrilio.openbleam.services.form.data.response

import com.jalrilio.openbleam.services.common.data.model.form.FormData
import com.jalrilio.openbleam.services.common.data.response.Page

/**
 * One page of form data: the list items and whether more follow.
 */
class GetAllFormDataResponse {
    var page: Page? = null
    var formData: List<FormData> = emptyList()
}
