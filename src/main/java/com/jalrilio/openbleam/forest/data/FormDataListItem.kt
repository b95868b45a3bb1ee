/*
 * One row of the form-data list, carrying an optional header title and an optional form record.
 */
package com.jalrilio.openbleam.forest.data

import com.jalrilio.openbleam.features.list.BasePaginatedListItem
import com.jalrilio.openbleam.services.common.data.model.form.FormData

data class FormDataListItem(override val headerTitle: String?, override val data: FormData?) : BasePaginatedListItem<FormData>(headerTitle, data)
