/*
 * Serves offline form data and form templates from the local offline database as RxJava Singles.
 * Reads turn stored rows into the common FormData and FormTemplate models, and getFormData and
 * createFormData then replace "cid:<id>" asset references with stored file paths. Creating form
 * data saves binary inputs as asset rows, zips the template, thing and current user into a
 * FormDataSubmittedEventProcessor and hands it to eventService. Template resolution builds a flat
 * string context from the user and thing, adds URL-encoded copies of each entry and renders the
 * template text with Mustache. Several steps call blockingGet, so they hold the subscribing thread
 * until the database answers.
 */
package com.jalrilio.openbleam.services.offline.service.form

import com.samskivert.mustache.Mustache
import com.samskivert.mustache.MustacheException
import com.jalrilio.openbleam.services.common.data.model.form.FormData
import com.jalrilio.openbleam.services.common.data.model.form.FormTemplate
import com.jalrilio.openbleam.services.common.data.model.form.component.EditableFormComponent
import com.jalrilio.openbleam.services.common.data.model.form.component.FormComponentType
import com.jalrilio.openbleam.services.common.data.request.ComponentDataInput
import com.jalrilio.openbleam.services.offline.data.model.OfflineFormData
import com.jalrilio.openbleam.services.offline.data.model.OfflineFormDataAsset
import com.jalrilio.openbleam.services.offline.data.model.OfflineFormTemplate
import com.jalrilio.openbleam.services.offline.data.model.OfflineThing
import com.jalrilio.openbleam.services.offline.data.model.OfflineUser
import com.jalrilio.openbleam.services.offline.service.OpenBleamOfflineServices
import com.jalrilio.openbleam.services.offline.service.event.FormDataSubmittedEventProcessor
import com.jalrilio.openbleam.services.offline.util.urlEncoded

import io.reactivex.Single
import io.reactivex.functions.Function3

import java.io.File
import java.net.URI
import java.util.Date
import java.util.UUID

internal class OpenBleamOfflineForm : OpenBleamOfflineServices(), OpenBleamOfflineFormContract {

    companion object {
        /**
         * Scheme of the asset references kept in form data: saveComponentAsset writes them as
         * "cid:<uuid>" and fetchAssetPath strips the prefix again.
         */
        const val CID_PREFIX = "cid"
        /**
         * One compiler is shared by all renders, and defaultValue("") makes missing or null
         * variables render as an empty string.
         */
        private val mustacheCompiler = Mustache.compiler().defaultValue("")
    }

    override fun getFormDataAsset(id: String): Single<File> {
        // The asset row is mapped to a File by its stored path; the file itself is not checked or
        // read here.
        return offlineDatabase.offlineFormDataAssetDao()
            .getOne(id)
            .map { File(it.path) }
    }

    override fun getFormData(id: URI): Single<FormData> {
        // toSingle turns an absent row into an error; the entry found is converted and its asset
        // references are resolved to paths.
        return offlineDatabase.offlineFormDataDao()
            .getOne(id).toSingle()
            .map(OfflineFormData::toFormData)
            .map(this::populateAssetFromFormData)
    }

    /**
     * Rebuilds the form data, keeping only entries whose name matches an editable component of its
     * template, so unmatched entries are dropped. Image picker and signature values hold cid
     * references that are replaced with asset paths, e.g. "cid:ab12" becomes the path stored for
     * asset "ab12". Values of other component types pass through unchanged.
     */
    private fun populateAssetFromFormData(offlineFormData: FormData): FormData {
        // Turns a "cid:<id>" reference into the stored asset path
        fun fetchAssetPath(cid: String): String {
            // removePrefix leaves a value without the "cid:" prefix unchanged, so that value is
            // looked up as an id directly.
            val id = cid.removePrefix("$CID_PREFIX:")
            // blockingGet waits inside the mapping step, and a missing asset makes the whole
            // Single fail.
            return offlineDatabase.offlineFormDataAssetDao().getOne(id).blockingGet().path
        }

        val data = mutableListOf<FormData.Data>()
        for (d in offlineFormData.data) {
            (offlineFormData.formTemplate.components
                .firstOrNull { it is EditableFormComponent<*> && it.name == d.name } as EditableFormComponent<*>?)
                ?.let { component ->
                    data.add(
                        when (component.type) {
                            FormComponentType.IMAGE_PICKER -> {
                                // Each array element is one reference, so the path list keeps the
                                // same order and length.
                                val assets = d.stringArrayValue.map { stringArray -> fetchAssetPath(stringArray) }
                                FormData.Data(d.name, null, null, null, null, assets)
                            }
                            FormComponentType.SIGNATURE -> {
                                // A signature is a single reference held in stringValue.
                                FormData.Data(d.name, fetchAssetPath(d.stringValue), null, null, null, null)
                            }
                            else -> d
                        }
                    )
                }
        }
        // Only the data list changes; id, template, link, creation date and user names are copied
        // from the input.
        return FormData(
            offlineFormData.id,
            offlineFormData.formTemplate,
            offlineFormData.linkHref,
            data,
            offlineFormData.creationDate,
            offlineFormData.userFirstName,
            offlineFormData.userLastName
        )
    }

    /**
     * Entries are converted as stored, and their cid references are not resolved to paths.
     */
    override fun getFormDataByThing(thingId: URI): Single<List<FormData>> {
        return offlineDatabase.offlineFormDataDao()
            .findByThing(thingId).map {
                val list = mutableListOf<FormData>()
                it.forEach { offlineFormData -> list.add(offlineFormData.toFormData()) }
                list
            }
    }

    override fun getFormDatas(
        byCreationDateLT: Date?,
        byCreationDateGTE: Date?
    ): Single<List<FormData>> {
        // Picks the query matching the bounds that were given
        fun t(): Single<List<OfflineFormData>> {
            val dao = offlineDatabase.offlineFormDataDao()
            return when {
                // When both bounds are given, the DAO takes the GTE bound first, in the opposite
                // order to this method's parameters.
                byCreationDateLT != null && byCreationDateGTE != null ->
                    dao.findByCreationDateBetween(byCreationDateGTE, byCreationDateLT)
                byCreationDateLT != null -> dao.findByCreationDateLT(byCreationDateLT)
                byCreationDateGTE != null -> dao.findByCreationDateGTE(byCreationDateGTE)
                else -> dao.findAll()
            }
        }

        return t().map {
            val list = mutableListOf<FormData>()
            it.forEach { offlineFormData -> list.add(offlineFormData.toFormData()) }
            list
        }
    }

    /**
     * The current user id is read at call time; only on subscription are the template, thing and
     * user loaded and combined by zip. Inputs are then converted, with binary ones saved as
     * assets, eventService processes the submission, and the result has its asset paths resolved.
     */
    override fun createFormData(
        formTemplateId: URI,
        thingId: URI,
        componentsData: List<ComponentDataInput<*>>
    ): Single<FormData> {
        val formTemplate = offlineDatabase.offlineFormTemplateDao().getOne(formTemplateId)
        // toSingle turns an unknown thing into an error, which ends the zip.
        val thing = offlineDatabase.offlineThingDao().getOne(thingId).toSingle()
        // blockingGet reads the current user id when createFormData is called, before anyone
        // subscribes.
        val user = offlineDatabase.offlineUserDao().getOne(currentUserId.blockingGet())

        return Single.zip(
            formTemplate, thing, user,
            Function3<OfflineFormTemplate, OfflineThing, OfflineUser, FormDataSubmittedEventProcessor> { template, aThing, userOwner ->
                FormDataSubmittedEventProcessor(
                    aThing,
                    userOwner,
                    template,
                    componentsData.map(::componentDataInputToComponentData),
                    offlineDatabase
                )
            }
        )
            .flatMap { eventService.process(it) }
            .map { it.toFormData() }
            .map(::populateAssetFromFormData)
    }

    override fun getFormTemplates(workspaceId: URI): Single<List<FormTemplate>> {
        return offlineDatabase.offlineFormTemplateDao()
            .findByWorkspace(workspaceId)
            .map { it.map(OfflineFormTemplate::toFormTemplate) }
    }

    /**
     * Carries the template and a context map as a pair. The map starts empty and gains the user
     * names, then the thing id, then ".encoded" copies. The template text is rendered with that
     * map and the result is stored back on the same FormTemplate object.
     */
    override fun resolvedFormTemplate(templateId: URI, thingId: URI): Single<FormTemplate> {
        return offlineDatabase.offlineFormTemplateDao()
            .getOne(templateId)
            .map { it.toFormTemplate() }
            .map { it to mapOf<String, String>() }
            .flatMap {
                // On a duplicate key the right-hand map of + wins, so later context steps override
                // earlier ones.
                resolveUserFormTemplateContext().map { userContext -> it.first to it.second + userContext }
            }
            .flatMap {
                resolveThingFormTemplateContext(thingId).map { thingContext -> it.first to it.second + thingContext }
            }
            .map { it.first to enrichFormTemplateContext(it.second) }
            .map { templateContextPair ->
                val (template, context) = templateContextPair
                template.template = try {
                    mustacheCompiler.compile(template.template).execute(context)
                } catch (e: MustacheException.Context) {
                    //FIXME Do not show a strict error on the resolved template
                    try {
                        val incompleteContextMap = context.toMutableMap()
                        "root.*".toRegex().find(e.message!!)?.let {
                            incompleteContextMap[it.groupValues[0]] = UUID.randomUUID().toString()
                        }
                        mustacheCompiler.compile(template.template).execute(incompleteContextMap)
                    } catch (e: MustacheException.Context) {
                        "rahrahrah"
                    }
                } catch (e: MustacheException) {
                    // Any other Mustache error, such as a template syntax error, leaves the
                    // template text unchanged.
                    template.template
                }
                template
            }
    }

    /**
     * Picks the FormData.Data slot by the runtime type of the value. Lists go to the string array,
     * a String to the string value, and Int, Double and Boolean to their own slots. Any other
     * type, or a null value, yields null.
     */
    private fun componentDataInputToComponentData(input: ComponentDataInput<*>): FormData.Data? {
        return when (input.value) {
            is List<*> -> {
                val assets = mutableListOf<String>()
                // Binary list values are file paths, and each file is registered as an asset and
                // replaced by its cid reference.
                if (input.isBinaryValue) {
                    @Suppress("UNCHECKED_CAST")
                    (input.value as List<String>).forEach {
                        assets.add(saveComponentAsset(File(it)))
                    }
                } else {
                    (input.value as List<*>).filterNotNull().forEach { assets.add(it.toString()) }
                }
                FormData.Data(input.name, null, null, null, null, assets)
            }
            is String -> {
                val value = input.value as String
                // A binary string is a single file path, stored the same way as a list entry.
                val finalValue = if (input.isBinaryValue) saveComponentAsset(File(value)) else value
                FormData.Data(input.name, finalValue, null, null, null, null)
            }
            is Boolean -> {
                FormData.Data(input.name, null, null, null, input.value as Boolean, null)
            }
            is Int -> {
                FormData.Data(input.name, null, input.value as Int, null, null, null)
            }
            is Double -> {
                FormData.Data(input.name, null, null, input.value as Double, null, null)
            }
            else -> {
                null
            }
        }
    }

    /**
     * Records the file's absolute path under a fresh random id and blocks until the insert
     * finishes. The file contents are not copied, so the file must stay at that path for
     * getFormDataAsset and fetchAssetPath to find it.
     */
    private fun saveComponentAsset(file: File): String {
        val id = UUID.randomUUID().toString()
        offlineDatabase.offlineFormDataAssetDao()
            .insert(OfflineFormDataAsset(id, false, file.absolutePath))
            .blockingGet()
        return "$CID_PREFIX:$id"
    }

    /**
     * Reads the user from database.userDao, not from the offline database, and exposes first and
     * last name under "user." keys.
     */
    private fun resolveUserFormTemplateContext(): Single<Map<String, String>> {
        return database.userDao.user
            .map {
                mapOf(
                    "user.firstName" to it.firstName,
                    "user.lastName" to it.lastName
                )
            }
    }

    /**
     * Only the thing's id is exposed, and an absent thing turns into an error through toSingle.
     */
    private fun resolveThingFormTemplateContext(thingId: URI): Single<Map<String, String>> {
        return offlineDatabase.offlineThingDao()
            .getOne(thingId).toSingle()
            .map { it.id }
            .map { id ->
                mapOf("thing.id" to id.toString())
            }
    }

    /**
     * Keeps every original entry and adds a URL-encoded copy under the key plus ".encoded", so
     * "thing.id" also yields "thing.id.encoded" and the map doubles in size.
     */
    private fun enrichFormTemplateContext(ctx: Map<String, String>): Map<String, String> {
        return ctx + ctx
            .mapKeys { entry -> entry.key + ".encoded" }
            .mapValues { entry -> entry.value.urlEncoded() }
    }
}
