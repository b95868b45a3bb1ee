package com.jalrilio.openbleam.services.offline.data.model

import com.google.gson.reflect.TypeToken
import com.jalrilio.openbleam.services.common.data.model.form.FormData
import com.jalrilio.openbleam.services.common.utils.DateUtils
import com.jalrilio.openbleam.services.offline.util.Json
import java.net.URI
import java.util.Date

/**
 * A form data filled offline. formTemplate is the template's stored JSON (OfflineFormTemplate.data),
 * thing the thing's JSON and data the JSON list of FormData.Data, whose files are "cid:" references.
 */
data class OfflineFormData(
        val id: URI,
        val synced: Boolean,
        val workspaceId: URI,
        val thingId: URI,
        val formTemplateId: URI,
        val creationDate: Date,
        val createdBy: URI,
        val createdUserFirstName: String,
        val createdUserLastName: String,
        val formTemplate: String,
        val thing: String,
        val data: String
) {

    /**
     * As the online form data: titled by its "title" value, else by the template name. An offline
     * form data is never updated, so its last update is its creation.
     */
    fun toFormData(): FormData {
        val template = OfflineFormTemplate.new(formTemplate)
        val values: List<FormData.Data> = Json.gson.fromJson(data, object : TypeToken<List<FormData.Data>>() {}.type)
        val date = DateUtils.getGMTDate(DateUtils.UTC_DATE_TIME_PATTERN, creationDate)
        return FormData(id, template.toFormTemplate(), null, values, date, createdUserFirstName, createdUserLastName).apply {
            advancedName = values.lastOrNull { it.name == "title" && !it.stringValue.isNullOrEmpty() }?.stringValue
                    ?: template.toFormTemplateSyncFragment().name
            setIsSynced(synced)
            setThingId(this@OfflineFormData.thingId.toString())
            setWorkspaceId(this@OfflineFormData.workspaceId.toString())
            createdByUserId = createdBy.toString()
            lastUpdateDate = date
            lastUpdatedByUserId = createdBy.toString()
        }
    }
}
