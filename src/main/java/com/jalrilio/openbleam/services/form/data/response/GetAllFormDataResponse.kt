package com.jalrilio.openbleam.services.form.data.response

import com.jalrilio.openbleam.services.common.data.model.form.FormData
import com.jalrilio.openbleam.services.common.data.response.Page

/**
 * One page of form data: the list items and whether more follow.
 */
class GetAllFormDataResponse {
    lateinit var page: Page
    var formData: List<FormData> = emptyList()
}
