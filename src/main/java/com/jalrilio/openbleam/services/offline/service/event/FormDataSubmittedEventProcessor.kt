/*
 * Builds a form data filled offline and stores it with its FormDataSubmitted event; it is meant to
 * run through EventService, so that both inserts share one transaction.
 */
package com.jalrilio.openbleam.services.offline.service.event

import com.jalrilio.openbleam.services.common.data.model.User
import com.jalrilio.openbleam.services.common.data.model.form.FormData
import com.jalrilio.openbleam.services.offline.data.OfflineDatabase
import com.jalrilio.openbleam.services.offline.data.event.DomainEvent
import com.jalrilio.openbleam.services.offline.data.model.OfflineEvent
import com.jalrilio.openbleam.services.offline.data.model.OfflineFormData
import com.jalrilio.openbleam.services.offline.data.model.OfflineFormTemplate
import com.jalrilio.openbleam.services.offline.data.model.OfflineThing
import com.jalrilio.openbleam.services.offline.data.model.OfflineUser
import com.jalrilio.openbleam.services.offline.util.Json
import java.net.URI
import java.util.Date
import java.util.UUID

/**
 * A form data filled offline for a thing: stored with copies of its template and thing, and recorded
 * for the sync. Entries without a value (null) are left out.
 */
class FormDataSubmittedEventProcessor(
    private val thing: OfflineThing,
    private val user: OfflineUser,
    private val formTemplate: OfflineFormTemplate,
    private val data: List<FormData.Data?>,
    private val database: OfflineDatabase
) : EventProcessor<OfflineFormData> {

    override fun process(): OfflineFormData {
        // The user JSON supplies the names copied into the form data; a missing first or last name
        // becomes an empty string.
        val owner = Json.gson.fromJson(user.data, User::class.java)
        // Gets a new urn:uuid id, synced false and the current time; the template and thing JSON
        // are copied as they are now so toFormData can rebuild the form later, and null entries
        // are dropped before serialization.
        val formData = OfflineFormData(
            URI.create("urn:uuid:" + UUID.randomUUID()), false, thing.workspaceId, thing.id, formTemplate.id,
            Date(), user.id, owner.firstName ?: "", owner.lastName ?: "", formTemplate.data, thing.data,
            Json.toJson(data.filterNotNull())
        )
        // The form data goes in before its event; blockingAwait keeps each insert on the calling
        // thread, so it runs inside the transaction and any error propagates and rolls both writes
        // back.
        database.offlineFormDataDao().insert(formData).blockingAwait()
        // The event points at the thing, shares the form data's creation date and carries
        // {"formDataId": id} as its data.
        database.offlineEventDao().insert(
            OfflineEvent(URI.create("urn:uuid:" + UUID.randomUUID()), DomainEvent.FORM_DATA_SUBMITTED, thing.id,
                formData.creationDate, Json.toJson(mapOf("formDataId" to formData.id)))
        ).blockingAwait()
        return formData
    }
}
