/*
 * One list row: a non-empty headerTitle makes it a header, otherwise it stands for its form
 * template.
 */
package com.jalrilio.openbleam.forest.template

import com.jalrilio.openbleam.services.common.data.model.form.FormTemplate

data class FormTemplateListItem(val headerTitle: String?, val form: FormTemplate?) {
    fun isHeaderItem(): Boolean = headerTitle != null && !headerTitle.isEmpty()
}
