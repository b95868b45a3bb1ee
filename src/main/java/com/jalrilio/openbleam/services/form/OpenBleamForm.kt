/*
 * Fetches form templates and submitted form data from a GraphQL backend, converts them into the
 * app's form models, submits filled-in forms and keeps per-user drafts in a local database. Each
 * query builds an Apollo client for the given tenant, wraps the call in an RxJava Single and hands
 * the reply to an OpenBleamResponseObserver. One shared converter turns a template fragment into
 * typed component objects for both the template call and the form data call. Form submission
 * bypasses the Apollo client: it marshals the mutation to JSON by hand and posts it as a multipart
 * body, with each image file as its own part that the mutation refers to by part name. Drafts are
 * stored, read and deleted through the form template DAO, keyed by template, thing and current
 * user.
 */
package com.jalrilio.openbleam.services.form

import android.annotation.SuppressLint
import android.os.Build
import android.text.TextUtils
import com.apollographql.apollo.api.CustomTypeAdapter
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.ScalarType
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.json.InputFieldJsonWriter
import com.apollographql.apollo.api.internal.json.JsonWriter
import com.apollographql.apollo.rx2.Rx2Apollo
import com.google.gson.Gson
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.common.graphql.ApolloCustomTypeAdapters
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.GetAllFormDatasQuery
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.GetAllFormTemplatesQuery
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.GetFormDataQuery
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.ResolvedFormTemplateQuery
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.SubmitFormDataMutation
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment.FormTemplateFragment
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.ComponentType
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.CustomType
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.FormDataQuery
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.FormTemplateContext
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.GeoLocationData
import com.jalrilio.openbleam.services.common.OpenBleamResponseObserver
import com.jalrilio.openbleam.services.common.OpenBleamServices
import com.jalrilio.openbleam.services.common.data.model.form.FormData
import com.jalrilio.openbleam.services.common.data.model.form.FormTemplate
import com.jalrilio.openbleam.services.common.data.model.form.FormTemplateDraft
import com.jalrilio.openbleam.services.common.data.model.form.component.BarcodeFormComponent
import com.jalrilio.openbleam.services.common.data.model.form.component.BaseFormComponent
import com.jalrilio.openbleam.services.common.data.model.form.component.CheckboxFormComponent
import com.jalrilio.openbleam.services.common.data.model.form.component.DatePickerFormComponent
import com.jalrilio.openbleam.services.common.data.model.form.component.DividerFormComponent
import com.jalrilio.openbleam.services.common.data.model.form.component.ImageFormComponent
import com.jalrilio.openbleam.services.common.data.model.form.component.ImagePickerFormComponent
import com.jalrilio.openbleam.services.common.data.model.form.component.InputNumericFormComponent
import com.jalrilio.openbleam.services.common.data.model.form.component.InputTextFormComponent
import com.jalrilio.openbleam.services.common.data.model.form.component.SelectPickerFormComponent
import com.jalrilio.openbleam.services.common.data.model.form.component.SelectPickerOption
import com.jalrilio.openbleam.services.common.data.model.form.component.SignatureFormComponent
import com.jalrilio.openbleam.services.common.data.model.form.component.TextFormComponent
import com.jalrilio.openbleam.services.common.data.request.ComponentDataInput
import com.jalrilio.openbleam.services.common.data.response.Page
import com.jalrilio.openbleam.services.common.exception.OpenBleamServicesException
import com.jalrilio.openbleam.services.common.utils.Utils
import com.jalrilio.openbleam.services.form.data.response.GetAllFormDataResponse
import com.jalrilio.openbleam.services.location.OpenBleamLocation
import io.reactivex.Single
import java.io.File
import java.io.IOException
import java.net.URI
import java.nio.charset.Charset
import kotlin.jvm.Volatile
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import okio.Buffer

/**
 * Form service held as one shared instance, reached through getInstance; every public call returns
 * a cold Single whose network or database work starts only on subscription.
 */
class OpenBleamForm : OpenBleamServices(), OpenBleamFormContract {
    /**
     * Subdomain passed to getApolloClientBuilder and getGraphQlUrl, so every query and the
     * multipart submission go to the same service host.
     */
    override fun getSubDomain(): String {
        return "forest"
    }
    /**
     * Content type given to every uploaded file part, whatever format the file on disk actually
     * has.
     */
    private val MEDIA_TYPE_PNG: MediaType? = "image/png".toMediaTypeOrNull()
    /**
     * Scalar adapters used only by marshallSubmitFormDataMutation; Apollo-client queries get their
     * adapters from addCustomTypeAdapters instead, so the two registrations must list the same
     * custom types.
     */
    private var scalarTypeAdapters: ScalarTypeAdapters?

    init {
        // Needed for multipart mutations like SubmitFormDataMutation ...
        scalarTypeAdapters = ScalarTypeAdapters(
            hashMapOf<ScalarType, CustomTypeAdapter<*>>(
                CustomType.NXRN to ApolloCustomTypeAdapters.NXRN()
            )
        )
    }

    /**
     * Registers the NXRN scalar on the shared Apollo builder so queries can read and write that
     * type; the hand-built multipart mutation does not pass through this builder.
     */
    override fun addCustomTypeAdapters() {
        mApolloClientBuilder.addCustomTypeAdapter(
            CustomType.NXRN,
            ApolloCustomTypeAdapters.NXRN()
        )
    }

    /**
     * Resolves one template for a thing; the context carries the thing id and the current user id,
     * which Input.fromNullable sends as absent when getUserId returns null.
     */
    override fun resolvedFormTemplate(tenant: String?, templateId: URI, thingId: URI): Single<FormTemplate> {
        LOG.i()

        // Built once, outside Single.create, so each subscription reuses the same context object.
        val context = FormTemplateContext(thingId, Input.fromNullable(getUserId()))
        // The client is built inside the emitter because getApolloClientBuilder takes the
        // subscriber as an argument.
        return Single.create { subscriber ->
            val client = getApolloClientBuilder(subscriber, subDomain, tenant)!!
                .build()
            // Errors are logged here and then reach the observer, which forwards them to the
            // subscriber as OpenBleamServicesException.
            Rx2Apollo.from(client.query(ResolvedFormTemplateQuery(templateId, context)))
                .doOnError { e -> LOG.e(e) }
                .subscribe(
                    object :
                        OpenBleamResponseObserver<ResolvedFormTemplateQuery.Data, FormTemplate>(
                            subscriber,
                            OpenBleamServicesException::class.java
                        ) {
                        // A successful reply whose resolvedFormTemplate is null is reported
                        // through onResponseSuccessDataError, so subscribers never receive a null
                        // template.
                        override fun onResponseSuccess(data: ResolvedFormTemplateQuery.Data) {
                            LOG.d()
                            // Copied to a local value so the null check smart-casts before the
                            // fragment is read.
                            val resolvedFormTemplate = data.resolvedFormTemplate
                            if (resolvedFormTemplate == null) {
                                onResponseSuccessDataError(subscriber)
                            } else {
                                subscriber.onSuccess(
                                    getFormTemplateFromFragment(
                                        resolvedFormTemplate.fragments.formTemplateFragment
                                    )
                                )
                            }
                        }
                    })
        }
    }

    /**
     * Converts a GraphQL template fragment into a FormTemplate. Non-editable items become divider,
     * image or text components; editable items are switched on their type and built from the
     * matching sub-fragment. Items with an unknown type, or whose sub-fragment is missing, are
     * left out. The result is asserted non-null, so a null fragment or null component list throws
     * NullPointerException instead of returning.
     */
    private fun getFormTemplateFromFragment(formTemplate: FormTemplateFragment?): FormTemplate {
        var result: FormTemplate? = null
        // Both checks are needed because a template can come back without a component list.
        if (formTemplate != null && formTemplate.components != null) {
            val components : MutableList<BaseFormComponent> = ArrayList()
            // Source order is kept in the output list, and each component also gets its
            // server-side order value further down.
            for (item in formTemplate.components) {
                var formComponent: BaseFormComponent? = null
                // A non-null editable view marks a user-input component; a null one selects the
                // display-only branch.
                val component = item.asEditable
                if (component == null) {
                    when (item.type) {
                        ComponentType.DIVIDER -> {
                            formComponent = DividerFormComponent()
                        }
                        ComponentType.IMAGE -> {
                            // Image URLs may be null when the item has no image sub-fragment.
                            formComponent = ImageFormComponent(item.asImage?.urls)
                        }
                        ComponentType.TEXT -> {
                            formComponent = TextFormComponent()
                        }
                        else -> {
                            // Editable types reaching this branch without an editable view are
                            // dropped here as well.
                            LOG.w("Unknown component")
                        }
                    }
                }
                else {
                    // Each editable branch reads its current value from the typed editable-value
                    // view that matches the component, so a mismatch leaves the value null rather
                    // than failing.
                    when (item.type) {
                        ComponentType.CHECKBOX -> {
                            val checkbox = component.asCheckbox
                            if (checkbox != null) {
                                formComponent = CheckboxFormComponent(
                                    checkbox.name,
                                    checkbox.mandatory,
                                    checkbox.readOnly,
                                    component.asBoolEditableValue?.boolValue
                                )
                            }
                        }
                        ComponentType.DATE_PICKER -> {
                            val datePicker = component.asDatePicker
                            if (datePicker != null) {
                                // The enum lookup uses the server raw value as the constant name,
                                // so an unmatched name throws IllegalArgumentException and aborts
                                // the whole conversion.
                                formComponent = DatePickerFormComponent(
                                    datePicker.name,
                                    datePicker.mandatory,
                                    datePicker.readOnly,
                                    component.asStringEditableValue?.stringValue,
                                    DatePickerFormComponent.DatePickerType.valueOf(datePicker.datePickerType.rawValue)
                                )
                            }
                        }
                        ComponentType.IMAGE_PICKER -> {
                            val imagePicker = component.asImagePicker
                            // An image picker with no sources, or an empty source list, produces
                            // no component at all.
                            if (imagePicker != null && imagePicker.sources != null && !imagePicker.sources!!.isEmpty()) {
                                val sources: MutableList<ImagePickerFormComponent.ImagePickerSource> = ArrayList()
                                // This loop variable shadows the outer item; the outer one is used
                                // again after the when block for order and labels.
                                for (item in imagePicker.sources!!) {
                                    sources.add(ImagePickerFormComponent.ImagePickerSource.valueOf(item.rawValue))
                                }
                                formComponent = ImagePickerFormComponent(
                                    imagePicker.name,
                                    imagePicker.mandatory,
                                    imagePicker.readOnly,
                                    component.asStringArrayEditableValue?.values,
                                    sources,
                                    imagePicker.maxImages ?: 0
                                )
                            }
                        }
                        ComponentType.INPUT_NUMERIC -> {
                            val inputNumeric = component.asInputNumeric
                            if (inputNumeric != null) {
                                formComponent = InputNumericFormComponent(
                                    inputNumeric.name,
                                    inputNumeric.mandatory,
                                    inputNumeric.readOnly,
                                    component.asFloatEditableValue?.floatValue,
                                    inputNumeric.min,
                                    inputNumeric.max,
                                    inputNumeric.step
                                )
                            }
                        }
                        ComponentType.INPUT_TEXT -> {
                            val inputText = component.asInputText
                            if (inputText != null) {
                                formComponent = InputTextFormComponent(
                                    inputText.name,
                                    inputText.mandatory,
                                    inputText.readOnly,
                                    component.asStringEditableValue?.stringValue,
                                    inputText.inputTextType.rawValue
                                )
                            }
                        }
                        ComponentType.SELECT_PICKER -> {
                            val selectPicker = component.asSelectPicker
                            if (selectPicker != null) {
                                // Options keep server order; each option's labels become a
                                // language-to-text map.
                                val options: MutableList<SelectPickerOption?> = ArrayList()
                                for (option in selectPicker.options) {
                                    val map: MutableMap<String, String> = HashMap()
                                    for (label in option.label) {
                                        // Labels without a language are skipped, and a repeated
                                        // language keeps the last value seen.
                                        if (label.fragments.i18NStringFragment.language != null) {
                                            map[label.fragments.i18NStringFragment.language!!] =
                                                label.fragments.i18NStringFragment.value
                                        }
                                    }
                                    options.add(SelectPickerOption(option.value, map))
                                }
                                formComponent = SelectPickerFormComponent(
                                    selectPicker.name,
                                    selectPicker.mandatory,
                                    selectPicker.readOnly,
                                    component.asStringEditableValue?.stringValue,
                                    options
                                )
                            }
                        }
                        ComponentType.SIGNATURE -> {
                            val signature = component.asSignature
                            if (signature != null) {
                                formComponent = SignatureFormComponent(
                                    signature.name,
                                    signature.mandatory,
                                    signature.readOnly,
                                    component.asStringEditableValue?.stringValue
                                )
                            }
                        }
                        ComponentType.BARCODE -> {
                            val barcode = component.asBarcode
                            if (barcode != null) {
                                val barcodeTypeList: MutableList<BarcodeFormComponent.BarcodeType> =
                                    ArrayList()
                                // As with the date picker, each raw value must match a BarcodeType
                                // constant name or valueOf throws.
                                for (barcodeType in barcode.barcodeTypes) {
                                    barcodeTypeList.add(
                                        BarcodeFormComponent.BarcodeType.valueOf(
                                            barcodeType.rawValue
                                        )
                                    )
                                }
                                formComponent = BarcodeFormComponent(
                                    barcode.name,
                                    barcode.mandatory,
                                    barcode.readOnly,
                                    component.asStringEditableValue?.stringValue,
                                    barcodeTypeList
                                )
                            }
                        }
                        else -> {
                            // Editable components of an unhandled type are logged and skipped
                            // rather than failing the conversion.
                            LOG.w("Unknown component")
                        }
                    }
                }

                // Order and labels are set after construction, so they apply to every component
                // type the same way.
                if (formComponent != null) {
                    formComponent.order = item.order
                    val componentFieldLabel: MutableMap<String, String> = HashMap()
                    // The same language rule as the select options: no language means the label is
                    // dropped, and a duplicate language keeps the later value.
                    for (label in item.label) {
                        if (label.fragments.i18NStringFragment.language != null) {
                            componentFieldLabel[label.fragments.i18NStringFragment.language!!] =
                                label.fragments.i18NStringFragment.value
                        }
                    }
                    formComponent.labels = componentFieldLabel
                    components.add(formComponent)
                }
            }
            // Titles differ from labels: a title with an empty or null language is filed under
            // "en", but only while no "en" entry exists yet.
            val formTemplateTitle: MutableMap<String, String> = HashMap()
            for (title in formTemplate.title) {
                var language = title.fragments.i18NStringFragment.language
                // Example: titles (null, "A") then ("en", "B") give en=A first, then the explicit
                // entry overwrites it with en=B; with ("en", "B") first, the null-language title
                // is dropped.
                if (TextUtils.isEmpty(language) && !formTemplateTitle.containsKey("en")) {
                    language = "en"
                }
                if (!TextUtils.isEmpty(language)) {
                    formTemplateTitle[language!!] = title.fragments.i18NStringFragment.value
                }
            }
            result = FormTemplate(formTemplate.id, formTemplateTitle, components)
        }
        return result!!
    }

    /**
     * Submits filled-in components for a template and thing as one multipart POST through OkHttp
     * rather than Apollo, so image files travel in the same request as the mutation.
     */
    override fun createFormData(
        tenant: String?,
        formTemplateId: URI,
        thingId: URI,
        componentsData: List<ComponentDataInput<*>>
    ): Single<Any> {
        LOG.i()

        // The body, including reading the last known location, is built only when the Single is
        // subscribed.
        return Single.create { subscriber ->
            val request = Request.Builder()
                .url(getGraphQlUrl(subDomain, tenant))
                .post(
                    makeSubmitFormDataBody(
                        formTemplateId,
                        thingId,
                        componentsData
                    )
                )
                .build()
            // enqueue runs the call asynchronously, and the subscriber is signalled from OkHttp's
            // callback thread.
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Network failures reach the subscriber as the raw IOException, not wrapped.
                    subscriber.onError(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        if (response.isSuccessful) {
                            response.body?.let {
                                // The JSON reply is parsed by Gson into Apollo's Response class;
                                // its second and third components are then used as the data and
                                // the error list.
                                val decomposedResponse = Gson().fromJson(
                                    it.string(),
                                    com.apollographql.apollo.api.Response::class.java
                                )
                                val responseData = decomposedResponse.component2()
                                val errors = decomposedResponse.component3()
                                // Success needs both no errors and non-null data; the emitted
                                // value is a placeholder, since callers only need completion.
                                if (errors == null && responseData != null) {
                                    subscriber.onSuccess(IrrelevantType.INSTANCE)
                                } else {
                                    // The error message is the string form of the error list,
                                    // which reads "null" when data is missing without any errors.
                                    subscriber.onError(
                                        OpenBleamServicesException(
                                            errors.toString()
                                        )
                                    )
                                    LOG.e(errors.toString())
                                }
                            } ?: subscriber.onError(
                                OpenBleamServicesException(
                                    "Response body is null"
                                )
                            )
                        } else {
                            // Closed here because the body is not read on this path.
                            response.close()
                            subscriber.onError(OpenBleamServicesException(response.message))
                        }
                    } catch (e: Exception) {
                        // Any exception while parsing or reading the body is wrapped with its
                        // localized message.
                        subscriber.onError(OpenBleamServicesException(e.localizedMessage))
                    }
                }
            })
        }
    }

    /**
     * Lists templates as id and title only; components are not converted, so callers needing a
     * full template use resolvedFormTemplate.
     */
    override fun getAllFormTemplates(tenant: String?): Single<List<FormTemplate>> {
        LOG.i()

        return Single.create { subscriber ->
            val client = getApolloClientBuilder(subscriber, subDomain, tenant)
                .build()
            // Fixed query arguments; the middle value is passed as given.
            Rx2Apollo.from(client.query(GetAllFormTemplatesQuery(null, 1, null)))
                .subscribe(object :
                    OpenBleamResponseObserver<GetAllFormTemplatesQuery.Data, List<FormTemplate>>(
                        subscriber,
                        OpenBleamServicesException::class.java
                    ) {
                    override fun onResponseSuccess(data: GetAllFormTemplatesQuery.Data?) {
                        // A null data object or a null template list both end in
                        // onResponseSuccessDataError.
                        if (data?.formTemplates == null) {
                            onResponseSuccessDataError(subscriber)
                        } else {
                            val formTemplates: MutableList<FormTemplate> = ArrayList()
                            for (formTemplate in data.formTemplates) {
                                // The second and third generated components feed the two-argument
                                // FormTemplate constructor.
                                formTemplates.add(
                                    FormTemplate(
                                        formTemplate.component2(), formTemplate.component3()
                                    )
                                )
                            }
                            subscriber.onSuccess(formTemplates)
                        }
                    }
                })
        }
    }

    /**
     * Pages through submitted form data; the filter is sent as given and the second flag is fixed
     * to false.
     */
    override fun getAllFormData(
        tenant: String?,
        query: FormDataQuery
    ): Single<GetAllFormDataResponse> {
        LOG.i()

        return Single.create { subscriber ->
            val client = getApolloClientBuilder(subscriber, subDomain, tenant)
                .build()
            Rx2Apollo.from(
                client.query(
                    GetAllFormDatasQuery(
                        Input.fromNullable(query),
                        Input.fromNullable(false)
                    )
                )
            ).subscribe(object :
                OpenBleamResponseObserver<GetAllFormDatasQuery.Data, GetAllFormDataResponse>(
                    subscriber,
                    OpenBleamServicesException::class.java
                ) {
                override fun onResponseSuccess(data: GetAllFormDatasQuery.Data?) {
                    if (data?.formDatas == null) {
                        onResponseSuccessDataError(subscriber)
                    } else {
                        // Only hasNext is copied from the page info, so callers can know that more
                        // results exist but receive no cursor here.
                        val response = GetAllFormDataResponse()
                        response.page = Page.Builder()
                            .hasNext(data.formDatas!!.page.hasNext)
                            .build()
                        val list: MutableList<FormData> = ArrayList()
                        if (!data.formDatas!!.items.isEmpty()) {
                            for (item in data.formDatas!!.items) {
                                val id = item.component2()
                                val entityNameStatus = item.component3()
                                val formTemplate = item.component4()
                                val user = item.component5()
                                val arrayOfData =
                                    item.component6() // array of data (name,stringValue)
                                // The display title defaults to the template name and is replaced
                                // by the value of any data field named "title" that has a
                                // non-empty string.
                                var title = formTemplate.name
                                if (!arrayOfData.isEmpty()) {
                                    // With several "title" fields, the last non-empty one wins;
                                    // e.g. values "", "Inspection 4", "Final" give "Final".
                                    for (dataItem in arrayOfData) {
                                        if (dataItem.name == "title"
                                            && !dataItem.stringValue.isNullOrEmpty()
                                        ) {
                                            title = dataItem.stringValue!!
                                        }
                                    }
                                }
                                // The submitter's first and last names come from the user node and
                                // are stored next to the title.
                                list.add(
                                    FormData(
                                        id,
                                        entityNameStatus,
                                        title,
                                        user.node.firstName,
                                        user.node.lastName
                                    )
                                )
                            }
                        }
                        // An empty item list still yields a response with an empty list and the
                        // page flag.
                        response.formData = list
                        subscriber.onSuccess(response)
                    }
                }
            })
        }
    }

    /**
     * Loads one submission with its full template, data values and optional report link, passing
     * reportName through to the query.
     */
    override fun getFormData(
        tenant: String?,
        formDataId: URI,
        reportName: String
    ): Single<FormData> {
        LOG.i()

        return Single.create { subscriber ->
            val client = getApolloClientBuilder(subscriber, subDomain, tenant)
                .build()
            Rx2Apollo.from(client.query(GetFormDataQuery(formDataId, reportName)))
                .subscribe(object :
                    OpenBleamResponseObserver<GetFormDataQuery.Data, FormData>(
                        subscriber,
                        OpenBleamServicesException::class.java
                    ) {
                    override fun onResponseSuccess(data: GetFormDataQuery.Data?) {
                        if (data?.formData == null) {
                            onResponseSuccessDataError(subscriber)
                        } else {
                            // Uses the same converter as resolvedFormTemplate, so a null component
                            // list in the embedded template throws inside onResponseSuccess.
                            val formTemplate = getFormTemplateFromFragment(
                                data.formData!!.formTemplate.fragments.formTemplateFragment
                            )
                            val formDataElements: MutableList<FormData.Data> = ArrayList()
                            // Each data element's second to seventh generated components map in
                            // order onto FormData.Data's constructor, so both must keep the same
                            // field order.
                            for (dataElement in data.formData!!.data) {
                                formDataElements.add(
                                    FormData.Data(
                                        dataElement.component2(),
                                        dataElement.component3(),
                                        dataElement.component4(),
                                        dataElement.component5(),
                                        dataElement.component6(),
                                        dataElement.component7()
                                    )
                                )
                            }
                            // The download link is null when the server returns no link object.
                            val reportDownloadLink =
                                if (data.formData!!.links.link != null) data.formData!!.links.link!!.href else null
                            subscriber.onSuccess(
                                FormData(
                                    data.formData!!.id,
                                    formTemplate,
                                    reportDownloadLink,
                                    formDataElements
                                )
                            )
                        }
                    }
                })
        }
    }

    /**
     * Saves the user's unfinished answers for a template on a thing to the local database, keyed
     * by template id, thing id and current user id.
     */
    override fun storeFormTemplateAsDraft(
        formTemplate: FormTemplate,
        thingId: URI,
        componentsData: List<ComponentDataInput<*>>
    ): Single<Any> {
        LOG.i()

        // These checks run when the method is called, so a null argument throws at once instead of
        // through the Single.
        Utils.checkNotNull(formTemplate, "`formTemplate` parameter cannot be null")
        Utils.checkNotNull(thingId, "`thingId` parameter cannot be null")

        return Single.create { subscriber ->
            val components: MutableMap<String, Any?> = HashMap()
            if (!componentsData.isEmpty()) {
                for (componentDataInput in componentsData) {
                    components[componentDataInput.name] = componentDataInput.value
                }
            }
            val formTemplateDraft = FormTemplateDraft(
                formTemplate.id,
                thingId,
                getUserId(),
                components
            )
            // The DAO's return value is treated as success when positive; zero or less becomes an
            // error, and the write runs on the subscribing thread.
            if (sDatabase.formTemplateDao.insertOrReplace(formTemplateDraft) > 0) {
                subscriber.onSuccess(IrrelevantType.INSTANCE)
            } else {
                subscriber.onError(
                    OpenBleamServicesException(
                        "Error during form template draft persistence"
                    )
                )
            }
        }
    }

    /**
     * Returns the DAO's own Single for the draft matching template, thing and current user; ids
     * are compared in their string form.
     */
    override fun getFormTemplateDraft(
        formTemplateId: URI,
        thingId: URI
    ): Single<FormTemplateDraft> {
        LOG.i()

        Utils.checkNotNull(formTemplateId, "`formTemplateId` parameter cannot be null")
        Utils.checkNotNull(thingId, "`thingId` parameter cannot be null")

        return sDatabase.formTemplateDao.getFormTemplateDraftByIds(
            formTemplateId.toString(), thingId.toString(), getUserId().toString()
        )
    }

    /**
     * Deletes a stored draft; any exception from the DAO is wrapped as OpenBleamServicesException
     * rather than thrown to the caller.
     */
    override fun removeFormTemplateDraft(formTemplateDraft: FormTemplateDraft): Single<Any> {
        LOG.i()

        Utils.checkNotNull(formTemplateDraft, "`formTemplateDraft` parameter cannot be null")

        return Single.create { subscriber ->
            try {
                // Runs synchronously inside the emitter, so the subscribing thread does the
                // database work.
                sDatabase.formTemplateDao.delete(formTemplateDraft)
                subscriber.onSuccess(IrrelevantType.INSTANCE)
            } catch (exception: Exception) {
                subscriber.onError(OpenBleamServicesException(exception.localizedMessage))
            }
        }
    }

    /**
     * Builds the multipart body for createFormData: binary component values become file parts,
     * scalar values go into typed input fields, and the marshalled mutation is added last as the
     * "graphql" part.
     */
    private fun makeSubmitFormDataBody(
        formTemplateId: URI,
        thingId: URI,
        componentsData: List<ComponentDataInput<*>>
    ): RequestBody {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        // Pre-sized to the input count because exactly one GraphQL input is added per component,
        // even when none of its typed fields gets a value.
        val componentDataInputs: MutableList<com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.ComponentDataInput> =
            ArrayList(componentsData.size)

        for (componentDataItem in componentsData) {
            val componentDataItemValue = componentDataItem.value

            // Only one of these five fields is set per component, chosen by the runtime type of
            // the value; the rest are sent as explicit nulls.
            var stringValue: String? = null
            var boolValue: Boolean? = null
            var floatValue: Double? = null
            var intValue: Int? = null
            var files: MutableList<String>? = null

            // For binary values the mutation carries part names, not file contents; the files
            // themselves are attached as separate parts.
            if (componentDataItem.isBinaryValue()) {
                when (componentDataItem.value) {
                    is List<*> -> {
                        files = mutableListOf()
                        // A list of paths gets names numbered from 1: component "photos" with two
                        // paths adds parts formDataAsset_photos1 and formDataAsset_photos2, and
                        // the files field lists those two names.
                        for ((i, filePath) in (componentDataItem.value as List<String>).withIndex()) {
                            files.add(
                                addFormDataPartAsString(
                                    body,
                                    componentDataItem.name + (i + 1),
                                    filePath
                                )
                            )
                        }
                    }
                    is String -> {
                        // A single path uses the component name unnumbered, and the part name goes
                        // into stringValue.
                        stringValue = addFormDataPartAsString(
                            body,
                            componentDataItem.name,
                            componentDataItemValue
                        )
                    }
                }
            } else {
                // Kotlin type checks pick the slot; a value of any other type, such as Long or
                // Float, leaves all five fields null.
                when (componentDataItemValue) {
                    is String -> {
                        stringValue = componentDataItemValue
                    }
                    is Boolean -> {
                        boolValue = componentDataItemValue
                    }
                    is Int -> {
                        intValue = componentDataItemValue
                    }
                    is Double -> {
                        floatValue = componentDataItemValue
                    }
                    is List<*> -> {
                        // A non-binary list is passed through unchanged as the files field,
                        // without adding any parts.
                        files = componentDataItem.value as MutableList<String>
                    }
                }
            }

            componentDataInputs.add(
                com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.ComponentDataInput(
                    componentDataItem.name,
                    Input.fromNullable(stringValue),
                    Input.fromNullable(boolValue),
                    Input.fromNullable(floatValue),
                    Input.fromNullable(intValue),
                    Input.fromNullable(files)
                )
            )
        }
        // The mutation also carries the device's last known location when one is available.
        val mutationAsString = marshallSubmitFormDataMutation(
            SubmitFormDataMutation(
                formTemplateId,
                thingId,
                componentDataInputs,
                Input.fromNullable(makeGeoLocationData())
            )
        )
        // Logs the whole marshalled mutation, including every component value.
        LOG.d("mutation: %s", mutationAsString)

        // Added after all file parts, so the mutation part comes last in the body.
        body.addFormDataPart("graphql", mutationAsString)
        return body.build()
    }

    /**
     * Writes the standard GraphQL request JSON object with query, operationName and variables by
     * hand, since the mutation does not go through the Apollo client.
     */
    private fun marshallSubmitFormDataMutation(query: SubmitFormDataMutation): String {
        val buffer = Buffer()
        val jsonWriter = JsonWriter.of(buffer)

        // Null variables are written as explicit JSON nulls instead of being omitted.
        jsonWriter.serializeNulls = true
        jsonWriter.beginObject()
        // Newlines are stripped so the query text fits in a single JSON string line.
        jsonWriter.name("query").value(
            query.queryDocument().replace(Regex("\\n"), "")
        )
        jsonWriter.name("operationName").value(query.name().name())
        jsonWriter.name("variables").beginObject()
        // The variables marshaller needs the NXRN adapter from init; without it the custom scalar
        // ids cannot be written.
        query.variables().marshaller().marshal(
            InputFieldJsonWriter(jsonWriter, scalarTypeAdapters!!)
        )
        jsonWriter.endObject()
        jsonWriter.endObject()
        // Closing flushes the writer into the buffer before it is read.
        jsonWriter.close()

        // Reads with the platform default charset, not a fixed UTF-8.
        return buffer.readString(Charset.defaultCharset())
    }

    /**
     * Builds the optional location for the submission from the location service's last known fix,
     * returning null when there is none.
     */
    private fun makeGeoLocationData(): GeoLocationData? {
        var verticalAccuracy: Double? = null
        var result: GeoLocationData? = null
        val location = OpenBleamLocation.getInstance(sAppContext).lastLocation
        if (location != null) {
            // Vertical accuracy exists only from API level 26, so on older devices it is sent as
            // null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) verticalAccuracy = location.verticalAccuracyMeters.toDouble()
            result = GeoLocationData(
                location.latitude,
                location.longitude,
                Input.fromNullable(location.altitude),
                Input.fromNullable(location.accuracy.toDouble()),
                Input.fromNullable(
                    verticalAccuracy
                ),
                Input.fromNullable(location.provider)
            )
        }
        return result
    }

    /**
     * Attaches one file as a form part and returns the part name so the mutation can refer to it.
     */
    private fun addFormDataPartAsString(
        body: MultipartBody.Builder,
        componentName: String,
        componentValue: Any
    ): String {
        LOG.d()

        // Names are prefixed with "formDataAsset_", and the file name adds ".png"; e.g. component
        // "sign" gives part formDataAsset_sign with file formDataAsset_sign.png.
        val formDataName = "formDataAsset_$componentName"
        val componenetFileName = "$formDataName.png"
        // The value is treated as a file system path; the file is read only when OkHttp writes the
        // body, so it must still exist then.
        val componentFile = File(componentValue.toString())
        body.addFormDataPart(
            formDataName,
            componenetFileName,
            componentFile.asRequestBody(MEDIA_TYPE_PNG)
        )
        return formDataName
    }

    companion object {
        /**
         * Logger named from the companion object's string form.
         */
        private val LOG: Logger = Adele.getLogger(this.toString())

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: OpenBleamForm? = null

        /**
         * Double-checked locking: the unlocked check skips synchronization once the instance
         * exists, and the check under the lock stops two racing threads from each creating one.
         */
        @JvmStatic
        fun getInstance(): OpenBleamForm {
                if (INSTANCE == null) {
                    synchronized(OpenBleamForm::class.java) { if (INSTANCE == null) INSTANCE = OpenBleamForm() }
                }
                return INSTANCE!!
            }
    }
}
