/*
 * Moves the app between working against the server and working on a local Room copy. start() and
 * stop() run blocking downloads and uploads inside Observable.create, so all work happens on the
 * subscribing thread and is reported as progress events. A thrown exception ends the stream with
 * onError. Both the download and the conflict check go through graphQl() and toThing(), so the
 * JSON stored at download and the JSON fetched at sync are built the same way and can be compared
 * as text. send() replays one stored event through the online form and thing services.
 */
package com.jalrilio.openbleam.services.offline

import com.google.gson.JsonObject
import com.jalrilio.openbleam.services.common.data.model.Bleam
import com.jalrilio.openbleam.services.common.data.model.Thing
import com.jalrilio.openbleam.services.common.data.model.form.component.EditableFormComponent
import com.jalrilio.openbleam.services.common.data.model.form.component.FormComponentType
import com.jalrilio.openbleam.services.common.data.request.ComponentDataInput
import com.jalrilio.openbleam.services.common.exception.OpenBleamServicesException
import com.jalrilio.openbleam.services.common.exception.SyncConflictException
import com.jalrilio.openbleam.services.form.OpenBleamForm
import com.jalrilio.openbleam.services.offline.data.event.DomainEvent
import com.jalrilio.openbleam.services.offline.data.event.data.FormTemplateData
import com.jalrilio.openbleam.services.offline.data.model.OfflineBleam
import com.jalrilio.openbleam.services.offline.data.model.OfflineEvent
import com.jalrilio.openbleam.services.offline.data.model.OfflineState as OfflineStateRow
import com.jalrilio.openbleam.services.offline.data.model.OfflineThing
import com.jalrilio.openbleam.services.offline.data.model.OfflineUser
import com.jalrilio.openbleam.services.offline.data.model.toFormTemplateToSyncFragment
import com.jalrilio.openbleam.services.offline.data.model.toOfflineFormTemplate
import com.jalrilio.openbleam.services.offline.service.OpenBleamOfflineServices
import com.jalrilio.openbleam.services.offline.service.form.OpenBleamOfflineForm
import com.jalrilio.openbleam.services.offline.util.Json
import com.jalrilio.openbleam.services.store.OpenBleamStore
import com.jalrilio.openbleam.services.thing.OpenBleamThing
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.net.URI
import java.util.Date

/**
 * Offline mode: start() downloads the data of the user's workspaces (things, their bleams, form
 * templates, the user) and switches offline; stop() sends the changes made offline to the server in
 * their order and switches back online. A change to a thing the server changed meanwhile (it no
 * longer has the thing as it was downloaded) stops the sync with a SyncConflictException as the cause
 * of the error; that change and the later ones stay to be sent again.
 */
class OpenBleamOffline : OpenBleamOfflineServices() {

    /**
     * The syncing flag wins over the stored row. With no row at all, the state is online.
     */
    fun state(): OfflineState {
        if (syncing) return OfflineStateSyncing()
        val row = offlineDatabase.offlineStateDao().getOne(STATE_ID)
        return if (row != null && row.offline) OfflineStateOffline(row.date) else OfflineStateOnline()
    }

    /**
     * Runs entirely on the subscribing thread; each step blocks until its database or network call
     * ends.
     */
    fun start(): Observable<OfflineSyncProgressedEvent> = Observable.create { emitter ->
        val user = database.userDao.user.blockingGet()
        val workspaces = user.workspaceRoles.keys.map { it.id }
        // One step for the user and two per workspace. With 2 workspaces, steps is 5 and progress
        // goes 0, 0.2, 0.4, 0.6, 0.8, then 1.
        val steps = 1f + 2 * workspaces.size
        // Wipes every offline table first, including the state row and any changes not yet sent.
        offlineDatabase.clearAllTables()
        emitter.onNext(OfflineSyncProgressedEvent(0f, "Downloading the user"))
        // Only the id, email and names are kept, as one JSON column.
        offlineDatabase.offlineUserDao().insert(OfflineUser(user.id, Json.toJson(mapOf(
            "id" to user.id, "email" to user.email, "firstName" to user.firstName, "lastName" to user.lastName)))).blockingAwait()
        workspaces.forEachIndexed { i, workspaceId ->
            emitter.onNext(OfflineSyncProgressedEvent((1 + 2 * i) / steps, "Downloading the things"))
            downloadThings(workspaceId)
            emitter.onNext(OfflineSyncProgressedEvent((2 + 2 * i) / steps, "Downloading the form templates"))
            downloadFormTemplates(workspaceId)
        }
        // Written last: if a download throws, the state row stays absent and state() reports
        // online.
        offlineDatabase.offlineStateDao().insert(OfflineStateRow(STATE_ID, Date(), true))
        emitter.onNext(OfflineSyncProgressedEvent(1f, "Downloaded"))
        emitter.onComplete()
    }

    /**
     * Sets syncing for the whole run. The finally block resets it after success and after an
     * exception alike.
     */
    fun stop(): Observable<OfflineSyncProgressedEvent> = Observable.create { emitter: ObservableEmitter<OfflineSyncProgressedEvent> ->
        syncing = true
        try {
            val events = offlineDatabase.offlineEventDao().findAll().blockingGet()
            // Progress is reported before each event. With 4 events it goes 0, 0.25, 0.5, 0.75,
            // then 1 at the end; with no events, only 1 is reported.
            events.forEachIndexed { i, event ->
                emitter.onNext(OfflineSyncProgressedEvent(i.toFloat() / events.size, "Synchronizing"))
                // Events without a relationId skip the conflict check.
                val thing = event.relationId?.let { offlineDatabase.offlineThingDao().getOne(it).blockingGet() }
                // The thing must be as it was downloaded (or as the last change sent left it).
                if (thing != null && serverState(thing) != thing.initialState) {
                    // Earlier events were already deleted, so the stored list now starts at the
                    // conflicting event.
                    throw OpenBleamServicesException(SyncConflictException(event.id).apply { relationId = event.relationId })
                }
                // The event is deleted only after send returns, so a failed send keeps it for the
                // next stop().
                send(event)
                offlineDatabase.offlineEventDao().deleteById(event.id).blockingAwait()
                // The stored initialState moves to what the server now has, so the thing's next
                // event is checked against the state this change left.
                thing?.let { offlineDatabase.offlineThingDao().insert(listOf(it.copy(initialState = serverState(it)))).blockingAwait() }
            }
            // Once every event has gone through, the offline copy is dropped and a row with
            // offline set to false is written.
            offlineDatabase.clearAllTables()
            offlineDatabase.offlineStateDao().insert(OfflineStateRow(STATE_ID, Date(), false))
            emitter.onNext(OfflineSyncProgressedEvent(1f, "Synchronized"))
            emitter.onComplete()
        } finally {
            syncing = false
        }
    }

    /** The changes made offline, oldest first. */
    fun getAllEvent(): Single<List<DomainEvent>> =
        offlineDatabase.offlineEventDao().findAll().map { it.map(::toDomainEvent) }

    /** The changes made offline to one thing. */
    fun getByRelation(relationId: URI?): Single<List<DomainEvent>> =
        offlineDatabase.offlineEventDao().findByRelation(relationId).map { it.map(::toDomainEvent) }

    /**
     * The event's data payload is not carried into DomainEvent.
     */
    private fun toDomainEvent(event: OfflineEvent) = DomainEvent(event.id, event.type, event.relationId, event.date)

    private fun send(event: OfflineEvent) {
        val data = Json.gson.fromJson(event.data, JsonObject::class.java)
        // A type not listed here sends nothing, and stop() still deletes the event.
        when (event.type) {
            DomainEvent.FORM_DATA_SUBMITTED -> {
                val formDataId = URI.create(data["formDataId"].asString)
                // toSingle turns a missing row into an error, which blockingGet throws.
                val row = offlineDatabase.offlineFormDataDao().getOne(formDataId).toSingle().blockingGet()
                // The files come back as their paths (cid references resolved) and go as file parts.
                val formData = OpenBleamOfflineForm().getFormData(formDataId).blockingGet()
                // These are the names of the image picker and signature components; only their
                // inputs get true as the third argument.
                val files = formData.formTemplate.components
                    .filter { it.type == FormComponentType.IMAGE_PICKER || it.type == FormComponentType.SIGNATURE }
                    .map { (it as EditableFormComponent<*>).name }
                val inputs = formData.data.map {
                    // Takes the first non-null value. A component with only boolValue true gives
                    // true; one with no value gives null.
                    ComponentDataInput<Any?>(it.name, it.stringArrayValue ?: it.stringValue ?: it.intValue ?: it.floatValue ?: it.boolValue, it.name in files)
                }
                // The form goes to the online service with no tenant, for the stored template and
                // thing.
                OpenBleamForm.getInstance().createFormData(null, row.formTemplateId, row.thingId, inputs).blockingGet()
                // Marked synced only once the server has accepted the form.
                offlineDatabase.offlineFormDataDao().setFormDataSynced(formDataId).blockingAwait()
            }
            // The ubcode to pair with comes from the event's payload.
            DomainEvent.THING_PAIRED ->
                OpenBleamThing.getInstance().pair(Thing(event.relationId), data["ubcode"].asString).blockingGet()
            DomainEvent.THING_UNPAIRED -> OpenBleamThing.getInstance().unpair(event.relationId).blockingGet()
        }
    }

    /** The thing as the server has it now, in the form of OfflineThing.initialState. */
    private fun serverState(thing: OfflineThing): String =
        Json.toJson(toThing(graphQl("thing", THING_QUERY, mapOf("id" to thing.id.toString()))["thing"].asJsonObject))

    /**
     * Fetches pages of 100 things each, as set by the count in THINGS_QUERY. For 230 things, start
     * is 0, 100, then 200, and the third page has hasNext false.
     */
    private fun downloadThings(workspaceId: URI) {
        var start = 0
        do {
            val things = graphQl("thing", THINGS_QUERY, mapOf("workspace" to workspaceId.toString(), "start" to start))["things"].asJsonObject
            val items = things["items"].asJsonArray.map { toThing(it.asJsonObject) }
            // Both JSON columns start from the same serialization; initialState is what stop()
            // compares with the server.
            offlineDatabase.offlineThingDao().insert(items.map {
                OfflineThing(it.id, workspaceId, it.bleam?.ubcode, Json.toJson(it), Json.toJson(it))
            }).blockingAwait()
            // One row per thing that has a bleam, with the ubcode as both id and ubcode.
            offlineDatabase.offlineBleamDao().insert(items.mapNotNull { it.bleam?.ubcode }.map {
                OfflineBleam(it, workspaceId, it)
            }).blockingAwait()
            start += items.size
        } while (things["page"].asJsonObject["hasNext"].asBoolean)
    }

    /** As the online things service reads a thing (ThingViewFragment), with its bleam. */
    private fun toThing(item: JsonObject): Thing {
        // Null for a missing field and for a JSON null, so optional attributes are skipped.
        fun attribute(name: String) = item[name]?.takeIf { it.isJsonObject }?.asJsonObject
        val workspaceId = URI.create(item["workspace"].asJsonObject["nodeId"].asString)
        return Thing(URI.create(item["id"].asString)).apply {
            this.workspaceId = workspaceId
            labels = item["labels"].asJsonArray.map { it.asString }
            attribute("nameAttribute")?.let { name = it["value"].asString; nameAttributeKey = it["key"].asString }
            attribute("image")?.let {
                image_url = OpenBleamStore.getInstance().getImageUrl(it["value"].asString, workspaceId)
                imageAttributeKey = it["key"].asString
            }
            attribute("uniqueId")?.let { uniqueId = it["value"].asString; uniqueIdAttributeKey = it["key"].asString }
            // Metadata becomes a key-to-value map; a repeated key keeps its last value.
            metadataAttributes = attribute("metadata")?.get("attributes")?.asJsonArray
                ?.associate { it.asJsonObject["key"].asString to it.asJsonObject["value"].asString }
            bleam = attribute("bleam")?.let { Bleam(it["ubcode"].asString) }
        }
    }

    private fun downloadFormTemplates(workspaceId: URI) {
        val templates = graphQl("forest", FORM_TEMPLATES_QUERY, mapOf("workspace" to workspaceId.toString()))["formTemplates"].asJsonArray
        offlineDatabase.offlineFormTemplateDao().ingest(Observable.fromIterable(templates).map { item ->
            val template = item.asJsonObject
            // Flattens each {nodeId} object to its nodeId value, so {"workspace": {"nodeId": "a"}}
            // becomes {"workspace": "a"} before FormTemplateData is read.
            listOf("workspace", "createdBy", "lastUpdatedBy").forEach { template.add(it, template[it].asJsonObject["nodeId"]) }
            Json.gson.fromJson(template, FormTemplateData::class.java).toFormTemplateToSyncFragment().toOfflineFormTemplate()
        })
    }

    /** A GraphQL query to the tenant's subdomain; its data, or the first error as an exception. */
    private fun graphQl(subDomain: String, query: String, variables: Map<String, Any>): JsonObject {
        // The body is {"query": ..., "variables": ...} as JSON.
        val body = Json.toJson(mapOf("query" to query, "variables" to variables)).toRequestBody("application/json".toMediaType())
        // A synchronous call on the current thread; use closes the response on every path.
        okHttpClient.newCall(Request.Builder().url(getGraphQlUrl(subDomain, null)).post(body).build()).execute().use { response ->
            if (!response.isSuccessful) throw OpenBleamServicesException(response.message)
            val json = Json.gson.fromJson(response.body!!.string(), JsonObject::class.java)
            // Any errors entry fails the call with its first message, even if data came back too.
            json["errors"]?.let { throw OpenBleamServicesException(it.asJsonArray[0].asJsonObject["message"].asString) }
            return json["data"].asJsonObject
        }
    }

    companion object {
        /**
         * The id of the single state row.
         */
        private const val STATE_ID = 0

        /**
         * Volatile, so the flag set on the syncing thread is seen by state() on other threads.
         * Since it lives in the companion, all instances share it.
         */
        @Volatile
        private var syncing = false

        /**
         * Shared by both thing queries, so a thing read at download and at sync has the same
         * fields and serializes the same way.
         */
        private const val THING_FIELDS = "id nameAttribute { key value } workspace { nodeId } image { key value } labels uniqueId { key value } metadata { attributes { key value } } bleam { ubcode }"

        private const val THINGS_QUERY = "query OfflineThings(\$workspace: NXRN!, \$start: Int!) { things(query: {filter: {workspace: \$workspace}, page: {start: \$start, count: 100}}) { page { hasNext } items { $THING_FIELDS } } }"

        private const val THING_QUERY = "query OfflineThing(\$id: NXRN!) { thing(id: \$id) { $THING_FIELDS } }"

        /**
         * The value fields are aliased to stringValue, boolValue and floatValue because GraphQL
         * rejects one response name with different types across fragments.
         */
        private const val FORM_TEMPLATES_QUERY = "query OfflineFormTemplates(\$workspace: NXRN) { formTemplates(workspace: \$workspace, page: {start: 0}) { id name title { language value } workspace { nodeId } labels createdBy { nodeId } creationDate lastUpdatedBy { nodeId } lastUpdateDate components { type label { language value } order ... on Image { urls } ... on Editable { mandatory readOnly name ... on InputText { inputTextType } ... on InputNumeric { min max step } ... on SelectPicker { options { label { language value } value } } ... on DatePicker { datePickerType } ... on ImagePicker { sources maxImages } ... on Barcode { barcodeTypes } ... on StringArrayEditableValue { values } ... on StringEditableValue { stringValue: value } ... on BoolEditableValue { boolValue: value } ... on FloatEditableValue { floatValue: value } } } } }"
    }
}
