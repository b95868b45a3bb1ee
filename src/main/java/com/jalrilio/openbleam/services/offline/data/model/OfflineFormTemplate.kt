/*
 * Converts form templates between four shapes: the GraphQL sync fragment, a JSON string kept
 * offline, the app's FormTemplate with BaseFormComponent objects, and FormTemplateData with one
 * data class per component kind. OfflineFormTemplate holds the raw JSON with its id and workspace
 * id pulled out, toFormTemplateSyncFragment parses that JSON back into the fragment, and
 * toFormTemplate walks the fragment's components to build typed form components.
 * toOfflineFormTemplate goes the other way and serialises a fragment into that string.
 * toFormTemplateData and toFormTemplateToSyncFragment map the fragment to and from
 * FormTemplateData, and two private helpers at the end convert label lists between Label13
 * fragments and I18NStringData pairs. In every conversion, a component type that none of the when
 * branches lists yields no component, while enum names that do not match make valueOf throw.
 */
package com.jalrilio.openbleam.services.offline.data.model

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.AsBarcode
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.AsBoolEditableValue
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.AsDatePicker
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.AsEditable
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.AsFloatEditableValue
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.AsImage
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.AsImagePicker
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.AsInputNumeric
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.AsInputText
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.AsSelectPicker
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.AsStringArrayEditableValue
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.AsStringEditableValue
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.CreatedBy
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.Label
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.Label1
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.Label10
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.Label11
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.Label12
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.Label2
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.Label3
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.Label4
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.Label5
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.Label6
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.Label7
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.Label8
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.Label9
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.LastUpdatedBy
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.Option
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.Title
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment.Workspace
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.I18NStringFragment
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.type.BarcodeType
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.type.ComponentType
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.type.DatePickerType
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.type.ImagePickerSource
import com.jalrilio.openbleam.services.common.data.model.form.FormTemplate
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
import com.jalrilio.openbleam.services.common.utils.DateUtils
import com.jalrilio.openbleam.services.common.utils.toExactDouble
import com.jalrilio.openbleam.services.offline.data.event.data.BarcodeComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.CheckBoxComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.ComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.DatePickerComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.DividerComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.FormTemplateData
import com.jalrilio.openbleam.services.offline.data.event.data.I18NStringData
import com.jalrilio.openbleam.services.offline.data.event.data.ImageComponentComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.ImagePickerComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.InputNumericComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.InputTextComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.InputTextType
import com.jalrilio.openbleam.services.offline.data.event.data.SelectPickerComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.SelectPickerOptionComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.SignatureComponentData
import com.jalrilio.openbleam.services.offline.data.event.data.TextComponentComponentData
import com.jalrilio.openbleam.services.offline.util.Json
import java.net.URI
import org.json.JSONObject

/**
 * Offline record of one form template. id and workspaceId are URIs read from the JSON, while data
 * holds the full JSON text that the conversions below parse again. Being a data class, equality
 * and hashCode compare all three values, including the raw string, so two records with the same
 * ids but differently formatted JSON are not equal.
 */
data class OfflineFormTemplate(
        val id: URI,
        val workspaceId: URI,
        val data: String
) {

    companion object {
        /**
         * Builds a record from a JSON string, reading only the two ids and keeping the string
         * itself as data. Example: an object with id "a:1" and workspace {nodeId "w:2"} yields id
         * a:1, workspaceId w:2 and data equal to the input text.
         */
        fun new(data: String): OfflineFormTemplate {
            // JSONObject throws JSONException when data is not a JSON object, so malformed input
            // fails here before any record exists.
            val jsonData = JSONObject(data)
            // getString throws JSONException when id is absent, and the URI constructor throws
            // URISyntaxException when the text is not a valid URI.
            val id = URI(jsonData.getString("id"))
            // The workspace id is read from the nested path workspace.nodeId; getJSONObject throws
            // when workspace is missing or is not an object.
            val workspaceId = URI(jsonData.getJSONObject("workspace").getString("nodeId"))
            // data is kept exactly as passed, not re-serialised from jsonData, so later parsing
            // sees the text as received.
            return OfflineFormTemplate(id, workspaceId, data)
        }
    }

    /**
     * Parses the stored JSON into the fragment type on each call; nothing is cached, so every call
     * pays for a full parse and returns a new object.
     */
    fun toFormTemplateSyncFragment(): FormTemplateToSyncFragment {
        // The anonymous TypeToken subclass hands Gson the full target Type. Gson sets fields by
        // reflection and does not enforce Kotlin nullability, so a property declared non-null can
        // still hold null when the JSON lacks it.
        return Json.gson.fromJson(data, object : TypeToken<FormTemplateToSyncFragment>() {}.type)
    }

    /**
     * Builds the app-level FormTemplate. Each component fragment becomes at most one
     * BaseFormComponent, chosen by its type, and fragments that fit no branch or lack the
     * sub-object their branch needs are left out without error. Titles are folded into a
     * language-to-text map.
     */
    fun toFormTemplate(): FormTemplate {
        // Reparses data through the method above, so the result reflects the stored JSON and not
        // any fragment held elsewhere.
        val formTemplateSyncFragment = toFormTemplateSyncFragment()
        // Components are appended in the order the fragments arrive; each order value is copied
        // onto its component, but this list is never sorted here.
        val components = mutableListOf<BaseFormComponent>()

        // component starts as null in every pass and only a matching branch below assigns it,
        // which is what lets the check after the when skip unbuilt fragments.
        formTemplateSyncFragment.components.forEach { componentFragment ->
            var component: BaseFormComponent? = null

            // A null asEditable marks a display-only component with no name, mandatory flag or
            // value. Only DIVIDER, TEXT and IMAGE are built on this side, and any other type
            // arriving without an editable part is skipped.
            if (componentFragment.asEditable == null) {
                when (componentFragment.type) {
                    // Dividers and text blocks carry nothing beyond the order and labels that are
                    // set after the when.
                    ComponentType.DIVIDER -> component = DividerFormComponent()
                    ComponentType.TEXT -> component = TextFormComponent()
                    // IMAGE is the only display-only type with its own sub-object; the urls are
                    // read from asImage.
                    ComponentType.IMAGE -> {
                        // urls is null when asImage is absent, so an IMAGE without that view still
                        // produces an ImageFormComponent, holding null urls.
                        val urls: List<String>? = componentFragment.asImage?.urls;
                        component = ImageFormComponent(urls)
                    }
                    else -> {
                    }
                }
            } else {
                // Editable components. Each branch reads its own typed view of asEditable and
                // builds a component only when that view is present. The !! calls are covered by
                // the null check on asEditable above. DIVIDER, TEXT or IMAGE arriving with an
                // editable part fall into else and are skipped.
                when (componentFragment.type) {
                    ComponentType.CHECKBOX -> {
                        // A CHECKBOX whose asBoolEditableValue is null produces no component at
                        // all, since component stays null.
                        val c = componentFragment.asEditable!!.asBoolEditableValue
                        if (c != null) {
                            // The value argument re-reads the same asBoolEditableValue that c
                            // holds, so it equals c.boolValue; it can still be null when no value
                            // was saved.
                            component = CheckboxFormComponent(
                                    c.name,
                                    c.mandatory,
                                    c.readOnly,
                                    componentFragment.asEditable!!.asBoolEditableValue?.boolValue
                            )
                        }
                    }
                    ComponentType.BARCODE -> {
                        // The typed barcode view supplies the name, the flags and the allowed
                        // barcode types, while the current value comes from the separate
                        // string-value view.
                        val c = componentFragment.asEditable!!.asBarcode
                        if (c != null) {
                            // Each GraphQL barcode type is matched to the model enum by its raw
                            // string. valueOf throws IllegalArgumentException when no constant has
                            // exactly that name, which aborts the whole toFormTemplate call rather
                            // than skipping one component. Example: a raw value X needs a model
                            // constant named X.
                            val barcodeTypes = mutableListOf<BarcodeFormComponent.BarcodeType>()
                            c.barcodeTypes.forEach { type ->
                                barcodeTypes.add(BarcodeFormComponent.BarcodeType.valueOf(type.rawValue))
                            }

                            // The value is read from asStringEditableValue rather than from c, so
                            // a barcode whose string view is absent is still built, with a null
                            // value.
                            component = BarcodeFormComponent(
                                    c.name,
                                    c.mandatory,
                                    c.readOnly,
                                    componentFragment.asEditable!!.asStringEditableValue?.stringValue,
                                    barcodeTypes
                            )
                        }
                    }
                    ComponentType.DATE_PICKER -> {
                        // As with barcodes, the chosen date comes from the string-value view and
                        // may be null, while name and flags come from asDatePicker.
                        val c = componentFragment.asEditable!!.asDatePicker
                        if (c != null) {
                            // The picker type is matched by raw name through valueOf, which throws
                            // when the model enum has no constant with that name.
                            component = DatePickerFormComponent(
                                    c.name,
                                    c.mandatory,
                                    c.readOnly,
                                    componentFragment.asEditable!!.asStringEditableValue?.stringValue,
                                    DatePickerFormComponent.DatePickerType.valueOf(c.datePickerType.rawValue)
                            )
                        }
                    }
                    ComponentType.IMAGE_PICKER -> {
                        // Unlike the other branches, an image picker also needs a non-empty
                        // sources list.
                        val c = componentFragment.asEditable!!.asImagePicker
                        // When asImagePicker is present but sources is null or empty, no component
                        // is created and the picker is missing from the form.
                        if (c?.sources != null && c.sources!!.isNotEmpty()) {
                            // Each source is mapped by raw name to the model enum in the received
                            // order; duplicates are kept, and an unknown name makes valueOf throw.
                            val imagePickerSources = mutableListOf<ImagePickerFormComponent.ImagePickerSource>()
                            c.sources!!.forEach { source ->
                                imagePickerSources.add(ImagePickerFormComponent.ImagePickerSource.valueOf(source.rawValue))
                            }

                            // Saved images come from the string-array view and may be null. A
                            // missing maxImages is passed on as 0, so the constructor never
                            // receives null there.
                            component = ImagePickerFormComponent(
                                    c.name,
                                    c.mandatory,
                                    c.readOnly,
                                    componentFragment.asEditable!!.asStringArrayEditableValue?.values,
                                    imagePickerSources,
                                    c.maxImages ?: 0
                            )
                        }
                    }
                    ComponentType.INPUT_NUMERIC -> {
                        // Name, flags, min, max and step come from the numeric view, while the
                        // current value comes from the separate float view.
                        val c = componentFragment.asEditable!!.asInputNumeric
                        if (c != null) {
                            // min, max and step are passed through as received, so missing bounds
                            // stay null; no check here that min is below max or that the value
                            // lies between them.
                            component = InputNumericFormComponent(
                                    c.name,
                                    c.mandatory,
                                    c.readOnly,
                                    componentFragment.asEditable!!.asFloatEditableValue?.floatValue,
                                    c.min,
                                    c.max,
                                    c.step
                            )
                        }
                    }
                    ComponentType.INPUT_TEXT -> {
                        // The text input view supplies name, flags and the text type; the typed
                        // text itself comes from the string-value view.
                        val c = componentFragment.asEditable!!.asInputText
                        if (c != null) {
                            // The text type is passed as its raw string, not as an enum, so no
                            // valueOf lookup can fail in this branch.
                            component = InputTextFormComponent(
                                    c.name,
                                    c.mandatory,
                                    c.readOnly,
                                    componentFragment.asEditable!!.asStringEditableValue?.stringValue,
                                    c.inputTextType.rawValue
                            );
                        }
                    }
                    ComponentType.SELECT_PICKER -> {
                        val c = componentFragment.asEditable!!.asSelectPicker
                        // Options are rebuilt one by one in their received order, and each
                        // option's label list becomes a language-to-text map.
                        if (c != null) {
                            val options = mutableListOf<SelectPickerOption>()
                            c.options.forEach { option ->
                                val labels = mutableMapOf<String, String>()
                                // Labels without a language are dropped. When two labels share a
                                // language the later one wins, e.g. en:Yes followed by en:Ok
                                // leaves en mapped to Ok.
                                option.label.forEach { label ->
                                    val i18NStringFragment = label.fragments.i18NStringFragment
                                    if (i18NStringFragment.language != null) {
                                        labels[i18NStringFragment.language!!] = i18NStringFragment.value
                                    }
                                }
                                // Option values are copied unchanged; duplicate option values are
                                // kept as separate entries.
                                options.add(SelectPickerOption(option.value, labels))
                            }

                            // The selected value is a string from the string-value view,
                            // independent of whether it matches any option value.
                            component = SelectPickerFormComponent(
                                    c.name,
                                    c.mandatory,
                                    c.readOnly,
                                    componentFragment.asEditable!!.asStringEditableValue?.stringValue,
                                    options
                            );
                        }
                    }
                    ComponentType.SIGNATURE -> {
                        // SIGNATURE has no dedicated view: name, flags and value all come from the
                        // string-value view, so without that view no signature is built.
                        val c = componentFragment.asEditable!!.asStringEditableValue
                        if (c != null) {
                            // The value argument re-reads the same view that c holds, so it equals
                            // c.stringValue.
                            component = SignatureFormComponent(
                                    c.name,
                                    c.mandatory,
                                    c.readOnly,
                                    componentFragment.asEditable!!.asStringEditableValue?.stringValue
                            )
                        }
                    }
                    else -> {
                    }
                }
            }

            // Only components built above receive order and labels and are added; skipped
            // fragments leave no trace, so the result can hold fewer components than the fragment.
            if (component != null) {
                // order is assigned after construction because none of the constructors above
                // takes it.
                component.order = componentFragment.order
                val labels = mutableMapOf<String, String>()
                // Component labels follow the same rule as option labels: entries with a null
                // language are skipped and a repeated language keeps the last value.
                componentFragment.label.forEach { label ->
                    val i18NStringFragment = label.fragments.i18NStringFragment
                    if (i18NStringFragment.language != null) {
                        labels[i18NStringFragment.language!!] = i18NStringFragment.value
                    }
                }
                // The map replaces whatever labels the component held after construction.
                component.labels = labels

                components.add(component)
            }
        }

        // Titles are folded into a map keyed by language in received order, so the outcome depends
        // on that order.
        val titles = mutableMapOf<String, String>()
        formTemplateSyncFragment.title.forEach { title ->
            var language = title.fragments.i18NStringFragment.language
            // A title without language is taken as English unless an English title is already set
            if (TextUtils.isEmpty(language) && !titles.containsKey("en")) {
                // Example: titles (null, Form) then (fr, Formulaire) give {en=Form,
                // fr=Formulaire}; (en, A) then (null, B) give {en=A}, since B finds en taken and
                // keeps a null language; (null, B) then (en, A) also give {en=A}, because the
                // later en title overwrites.
                language = "en"
            }
            // TextUtils.isEmpty treats null and the empty string alike, so a title whose language
            // is still empty after the fallback is discarded.
            if (!TextUtils.isEmpty(language)) {
                titles[language] = title.fragments.i18NStringFragment.value
            }
        }

        // Only the id, the titles and the components reach FormTemplate; workspace, name, labels,
        // authors and dates in the fragment are not carried over.
        return FormTemplate(
                formTemplateSyncFragment.id,
                titles,
                components
        )
    }
}

/**
 * The whole fragment, not only the two ids pulled out above, is passed to Json.toJson and kept as
 * data. Components, labels and dates are therefore carried there as received.
 */
fun FormTemplateToSyncFragment.toOfflineFormTemplate(): OfflineFormTemplate = OfflineFormTemplate(
    id = id,
    workspaceId = workspace.nodeId,
    data = Json.toJson(this)
)

/**
 * Maps a fragment to FormTemplateData with one data class per component type. Unlike
 * toFormTemplate, names and flags are read from asEditable with !!, so an editable type whose
 * asEditable is null throws instead of being skipped, while types no branch lists become null and
 * mapNotNull drops them. Titles keep their language as given, null included, template labels
 * become a set so duplicates collapse, and createdBy and lastUpdatedBy nodeIds are forced
 * non-null.
 */
fun FormTemplateToSyncFragment.toFormTemplateData(): FormTemplateData = FormTemplateData(
    id = id,
    name = name,
    title = title.map { I18NStringData(it.fragments.i18NStringFragment.language, it.fragments.i18NStringFragment.value) },
    workspace = workspace.nodeId,
    components = components.mapNotNull { component ->
        when(component.type) {
            // Barcode types require asBarcode and are matched by raw name to the event-data
            // BarcodeType, written fully qualified because the imported BarcodeType is the GraphQL
            // one.
            ComponentType.BARCODE ->
                BarcodeComponentData(
                    label = component.label.label(),
                    order = component.order,
                    name = component.asEditable!!.name,
                    mandatory = component.asEditable!!.mandatory,
                    readOnly = component.asEditable!!.readOnly,
                    value = component.asEditable?.asStringEditableValue?.stringValue,
                    barcodeTypes = component.asEditable?.asBarcode!!.barcodeTypes.map { com.jalrilio.openbleam.services.offline.data.event.data.BarcodeType.valueOf(it.rawValue) }
                )
            // The checkbox value is read with safe calls and may stay null.
            ComponentType.CHECKBOX ->
                CheckBoxComponentData(
                    label = component.label.label(),
                    order = component.order,
                    name = component.asEditable!!.name,
                    mandatory = component.asEditable!!.mandatory,
                    readOnly = component.asEditable!!.readOnly,
                    value = component.asEditable?.asBoolEditableValue?.boolValue
                )
            // The picker type requires asDatePicker; its raw name must match a
            // DatePickerComponentData.DatePickerType constant or valueOf throws.
            ComponentType.DATE_PICKER ->
                DatePickerComponentData(
                    label = component.label.label(),
                    order = component.order,
                    name = component.asEditable!!.name,
                    mandatory = component.asEditable!!.mandatory,
                    readOnly = component.asEditable!!.readOnly,
                    value = component.asEditable?.asStringEditableValue?.stringValue,
                    datePickerType = DatePickerComponentData.DatePickerType.valueOf(component.asEditable!!.asDatePicker!!.datePickerType.rawValue)
                )
            // Display-only components keep only their labels and order.
            ComponentType.DIVIDER ->
                DividerComponentData(
                    label = component.label.label(),
                    order = component.order
                )
            // asImage is forced non-null here, whereas toFormTemplate accepts an IMAGE without it.
            ComponentType.IMAGE ->
                ImageComponentComponentData(
                    label = component.label.label(),
                    order = component.order,
                    urls = component.asImage!!.urls
                )
            // maxImages stays nullable instead of defaulting to 0 as in toFormTemplate, and
            // missing sources become an empty list rather than preventing the component.
            ComponentType.IMAGE_PICKER ->
                ImagePickerComponentData(
                    label = component.label.label(),
                    order = component.order,
                    name = component.asEditable!!.name,
                    mandatory = component.asEditable!!.mandatory,
                    readOnly = component.asEditable!!.readOnly,
                    value = component.asEditable?.asStringArrayEditableValue?.values,
                    maxImages = component.asEditable?.asImagePicker?.maxImages,
                    sources = component.asEditable?.asImagePicker?.sources?.map { ImagePickerComponentData.ImagePickerSource.valueOf(it.rawValue) } ?: emptyList()
                )
            // Double values are narrowed with toFloat, so precision can be lost: 0.1 becomes the
            // nearest Float, about 0.10000000149. min, max and step are optional and stay null
            // when the numeric view or the field is absent.
            ComponentType.INPUT_NUMERIC ->
                InputNumericComponentData(
                    label = component.label.label(),
                    order = component.order,
                    name = component.asEditable!!.name,
                    mandatory = component.asEditable!!.mandatory,
                    readOnly = component.asEditable!!.readOnly,
                    value = component.asEditable?.asFloatEditableValue?.floatValue?.toFloat(),
                    min = component.asEditable?.asInputNumeric?.min?.toFloat(),
                    max = component.asEditable?.asInputNumeric?.max?.toFloat(),
                    step = component.asEditable?.asInputNumeric?.step?.toFloat()
                )
            // inputTextType requires asInputText and is matched by raw name to the event-data
            // InputTextType; an unknown name makes valueOf throw.
            ComponentType.INPUT_TEXT ->
                InputTextComponentData(
                    label = component.label.label(),
                    order = component.order,
                    name = component.asEditable!!.name,
                    mandatory = component.asEditable!!.mandatory,
                    readOnly = component.asEditable!!.readOnly,
                    value = component.asEditable?.asStringEditableValue?.stringValue,
                    inputTextType = InputTextType.valueOf(component.asEditable!!.asInputText!!.inputTextType.rawValue)
                )
            // Options require asSelectPicker, while the selected value comes from the string-value
            // view with safe calls.
            ComponentType.SELECT_PICKER ->
                SelectPickerComponentData(
                    label = component.label.label(),
                    order = component.order,
                    name = component.asEditable!!.name,
                    mandatory = component.asEditable!!.mandatory,
                    readOnly = component.asEditable!!.readOnly,
                    value = component.asEditable?.asStringEditableValue?.stringValue,
                    options = component.asEditable!!.asSelectPicker!!.options.map {
                        // Every option label is kept, including ones with a null language or a
                        // repeated language, because they are copied as I18NStringData pairs
                        // rather than folded into a map.
                        SelectPickerOptionComponentData(
                            value = it.value,
                            label = it.label.map { label -> I18NStringData(label.fragments.i18NStringFragment.language, label.fragments.i18NStringFragment.value) }
                        )
                    }
                )
            // The signature value is read from the string-value view, the same place
            // toFormTemplate reads it from.
            ComponentType.SIGNATURE ->
                SignatureComponentData(
                    label = component.label.label(),
                    order = component.order,
                    name = component.asEditable!!.name,
                    mandatory = component.asEditable!!.mandatory,
                    readOnly = component.asEditable!!.readOnly,
                    value = component.asEditable?.asStringEditableValue?.stringValue
                )
            // Text blocks carry only labels and order, like dividers.
            ComponentType.TEXT ->
                TextComponentComponentData(
                    label = component.label.label(),
                    order = component.order
                )
            else -> null
        }
    },
    labels = labels.toSet(),
    createdBy = createdBy.nodeId!!,
    creationDate = DateUtils.convertUtcDateTimeToDate(creationDate),
    lastUpdatedBy = lastUpdatedBy.nodeId!!,
    lastUpdateDate = DateUtils.convertUtcDateTimeToDate(lastUpdateDate)
)

/**
 * Rebuilds the GraphQL fragment from FormTemplateData, the inverse of toFormTemplateData. Each
 * component becomes a Component whose typename, type, order and flags are repeated in every nested
 * view it fills, while views that do not apply to that type are set to null. The filled views
 * match the ones the readers above consult, so a barcode, for example, fills asBarcode and
 * asStringEditableValue. Labels become a list, workspace and authors are wrapped as edge objects,
 * and dates are formatted with the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
 */
fun FormTemplateData.toFormTemplateToSyncFragment(): FormTemplateToSyncFragment = FormTemplateToSyncFragment(
    typename = "FormTemplate",
    id = id,
    name = name,
    title = title.map { Title(typename = "I18NString", fragments = Title.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language))) },
    workspace = Workspace(typename = "WorkspaceEdge", node = workspace),
    components = components.mapNotNull { component ->
        when(component) {
            is BarcodeComponentData ->
                FormTemplateToSyncFragment.Component(
                    typename = "Barcode",
                    type = ComponentType.BARCODE,
                    label = component.labelFragment(),
                    order = component.order,
                    asImage = null,
                    asEditable = AsEditable(
                        typename = "Barcode",
                        type = ComponentType.BARCODE,
                        label = component.label.map { Label12(typename = "I18NString", fragments = Label12.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language))) },
                        order = component.order,
                        mandatory = component.mandatory,
                        readOnly = component.readOnly,
                        name = component.name,
                        asInputText = null,
                        asInputNumeric = null,
                        asSelectPicker = null,
                        asDatePicker = null,
                        asImagePicker = null,
                        asBarcode = AsBarcode(
                            typename = "Barcode",
                            type = ComponentType.BARCODE,
                            label = component.label.map { Label7(typename = "I18NString", fragments = Label7.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language))) },
                            order = component.order,
                            mandatory = component.mandatory,
                            readOnly = component.readOnly,
                            name = component.name,
                            barcodeTypes = component.barcodeTypes.map { type -> BarcodeType.valueOf(type.name) }
                        ),
                        asStringArrayEditableValue = null,
                        asFloatEditableValue = null,
                        asStringEditableValue = AsStringEditableValue(
                            typename = "Barcode",
                            type = ComponentType.BARCODE,
                            label = component.label.map { Label9(typename = "I18NString", fragments = Label9.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language))) },
                            order = component.order,
                            mandatory = component.mandatory,
                            readOnly = component.readOnly,
                            name = component.name,
                            value = component.value
                        ),
                        asBoolEditableValue = null
                    )
                )
            is CheckBoxComponentData ->
                FormTemplateToSyncFragment.Component(
                    typename = "Checkbox",
                    type = ComponentType.CHECKBOX,
                    label = component.labelFragment(),
                    order = component.order,
                    asImage = null,
                    asEditable = AsEditable(
                        typename = "Checkbox",
                        type = ComponentType.CHECKBOX,
                        label = component.label.map {
                            // Labels are mapped once per view because each view takes its own
                            // label class, Label12 here and Label10 in the bool view; text and
                            // language are the same in all of them.
                            Label12(typename = "I18NString", fragments = Label12.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                        },
                        order = component.order,
                        mandatory = component.mandatory,
                        readOnly = component.readOnly,
                        name = component.name,
                        asInputText = null,
                        asInputNumeric = null,
                        asSelectPicker = null,
                        asDatePicker = null,
                        asImagePicker = null,
                        asBarcode = null,
                        asStringArrayEditableValue = null,
                        asFloatEditableValue = null,
                        asStringEditableValue = null,
                        asBoolEditableValue = AsBoolEditableValue(
                            typename = "Checkbox",
                            type = ComponentType.CHECKBOX,
                            label = component.label.map {
                                // The checkbox value lives only in asBoolEditableValue, the view
                                // toFormTemplate reads checkboxes from.
                                Label10(typename = "I18NString", fragments = Label10.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                            },
                            order = component.order,
                            mandatory = component.mandatory,
                            readOnly = component.readOnly,
                            name = component.name,
                            value = component.value
                        )
                    )
                )
            is DatePickerComponentData ->
                FormTemplateToSyncFragment.Component(
                    typename = "DatePicker",
                    type = ComponentType.DATE_PICKER,
                    label = component.labelFragment(),
                    order = component.order,
                    asImage = null,
                    asEditable = AsEditable(
                        typename = "DatePicker",
                        type = ComponentType.DATE_PICKER,
                        label = component.label.map {
                            // The AsEditable label list is built with Label12 in every branch,
                            // whatever the component type.
                            Label12(typename = "I18NString", fragments = Label12.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                        },
                        order = component.order,
                        mandatory = component.mandatory,
                        readOnly = component.readOnly,
                        name = component.name,
                        asInputText = null,
                        asInputNumeric = null,
                        asSelectPicker = null,
                        asDatePicker = AsDatePicker(
                            typename = "DatePicker",
                            type = ComponentType.DATE_PICKER,
                            label = component.label.map {
                                // asDatePicker carries the picker type, mapped by enum name to the
                                // GraphQL DatePickerType; valueOf needs the same constant name on
                                // both sides or throws.
                                Label5(typename = "I18NString", fragments = Label5.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                            },
                            order = component.order,
                            mandatory = component.mandatory,
                            readOnly = component.readOnly,
                            name = component.name,
                            datePickerType = DatePickerType.valueOf(component.datePickerType.name)
                        ),
                        asImagePicker = null,
                        asBarcode = null,
                        asStringArrayEditableValue = null,
                        asFloatEditableValue = null,
                        asStringEditableValue = AsStringEditableValue(
                            typename = "DatePicker",
                            type = ComponentType.DATE_PICKER,
                            label = component.label.map {
                                // The chosen date travels as a string in asStringEditableValue,
                                // where both readers above look for it.
                                Label9(typename = "I18NString", fragments = Label9.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                            },
                            order = component.order,
                            mandatory = component.mandatory,
                            readOnly = component.readOnly,
                            name = component.name,
                            value = component.value
                        ),
                        asBoolEditableValue = null
                    )
                )
            is DividerComponentData ->
                FormTemplateToSyncFragment.Component(
                    typename = "Divider",
                    type = ComponentType.DIVIDER,
                    label = component.labelFragment(),
                    order = component.order,
                    asImage = null,
                    asEditable = null
                )
            is ImageComponentComponentData ->
                FormTemplateToSyncFragment.Component(
                    typename = "Image",
                    type = ComponentType.IMAGE,
                    label = component.labelFragment(),
                    order = component.order,
                    asImage = AsImage(
                        typename = "Image",
                        type = ComponentType.IMAGE,
                        label = component.label.map {
                            // Images have no editable part, so asEditable is null and the urls sit
                            // only in asImage.
                            Label(typename = "I18NString", fragments = Label.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                        },
                        order = component.order,
                        urls = component.urls
                    ),
                    asEditable = null
                )
            is ImagePickerComponentData ->
                FormTemplateToSyncFragment.Component(
                    typename = "ImagePicker",
                    type = ComponentType.IMAGE_PICKER,
                    label = component.labelFragment(),
                    order = component.order,
                    asImage = null,
                    asEditable = AsEditable(
                        typename = "ImagePicker",
                        type = ComponentType.IMAGE_PICKER,
                        label = component.label.map {
                            // Image pickers fill asImagePicker for settings and
                            // asStringArrayEditableValue for picked images, leaving the other
                            // typed views null.
                            Label12(typename = "I18NString", fragments = Label12.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                        },
                        order = component.order,
                        mandatory = component.mandatory,
                        readOnly = component.readOnly,
                        name = component.name,
                        asInputText = null,
                        asInputNumeric = null,
                        asSelectPicker = null,
                        asDatePicker = null,
                        asImagePicker = AsImagePicker(
                            typename = "ImagePicker",
                            type = ComponentType.IMAGE_PICKER,
                            label = component.label.map {
                                // Sources are mapped by enum name to the GraphQL ImagePickerSource
                                // in their stored order; maxImages is passed through and may be
                                // null.
                                Label6(typename = "I18NString", fragments = Label6.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                            },
                            order = component.order,
                            mandatory = component.mandatory,
                            readOnly = component.readOnly,
                            name = component.name,
                            sources = component.sources.map { ImagePickerSource.valueOf(it.name) },
                            maxImages = component.maxImages
                        ),
                        asBarcode = null,
                        asStringArrayEditableValue = AsStringArrayEditableValue(
                            typename = "ImagePicker",
                            type = ComponentType.IMAGE_PICKER,
                            label = component.label.map {
                                // Picked images go into the string-array view, the one
                                // toFormTemplate reads saved images from.
                                Label8(typename = "I18NString", fragments = Label8.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                            },
                            order = component.order,
                            mandatory = component.mandatory,
                            readOnly = component.readOnly,
                            name = component.name,
                            value = component.value
                        ),
                        asFloatEditableValue = null,
                        asStringEditableValue = null,
                        asBoolEditableValue = null
                    )
                )
            is InputNumericComponentData ->
                FormTemplateToSyncFragment.Component(
                    typename = "InputNumeric",
                    type = ComponentType.INPUT_NUMERIC,
                    label = component.labelFragment(),
                    order = component.order,
                    asImage = null,
                    asEditable = AsEditable(
                        typename = "InputNumeric",
                        type = ComponentType.INPUT_NUMERIC,
                        label = component.label.map {
                            // Numeric inputs fill two views: asInputNumeric for the bounds and
                            // asFloatEditableValue for the current value.
                            Label12(typename = "I18NString", fragments = Label12.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                        },
                        order = component.order,
                        mandatory = component.mandatory,
                        readOnly = component.readOnly,
                        name = component.name,
                        asInputText = null,
                        asInputNumeric = AsInputNumeric(
                            typename = "InputNumeric",
                            type = ComponentType.INPUT_NUMERIC,
                            label = component.label.map {
                                Label2(typename = "I18NString", fragments = Label2.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                            },
                            order = component.order,
                            mandatory = component.mandatory,
                            readOnly = component.readOnly,
                            name = component.name,
                            min = component.min?.toExactDouble(),
                            max = component.max?.toExactDouble(),
                            step = component.step?.toExactDouble()
                        ),
                        asSelectPicker = null,
                        asDatePicker = null,
                        asImagePicker = null,
                        asBarcode = null,
                        asStringArrayEditableValue = null,
                        asFloatEditableValue = AsFloatEditableValue(
                            typename = "InputNumeric",
                            type = ComponentType.INPUT_NUMERIC,
                            label = component.label.map {
                                Label11(typename = "I18NString", fragments = Label11.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                            },
                            order = component.order,
                            mandatory = component.mandatory,
                            readOnly = component.readOnly,
                            name = component.name,
                            value = component.value?.toDouble()
                        ),
                        asStringEditableValue = null,
                        asBoolEditableValue = null
                    )
                )
            is InputTextComponentData ->
                FormTemplateToSyncFragment.Component(
                    typename = "InputText",
                    type = ComponentType.INPUT_TEXT,
                    label = component.labelFragment(),
                    order = component.order,
                    asImage = null,
                    asEditable = AsEditable(
                        typename = "InputText",
                        type = ComponentType.INPUT_TEXT,
                        label = component.label.map {
                            // Text inputs fill asInputText for the text type and
                            // asStringEditableValue for the typed text.
                            Label12(typename = "I18NString", fragments = Label12.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                        },
                        order = component.order,
                        mandatory = component.mandatory,
                        readOnly = component.readOnly,
                        name = component.name,
                        asInputText = AsInputText(
                            typename = "InputText",
                            type = ComponentType.INPUT_TEXT,
                            label = component.label.map {
                                // The text type is looked up by enum name in the GraphQL
                                // InputTextType, written fully qualified because the imported
                                // InputTextType is the event-data one.
                                Label1(typename = "I18NString", fragments = Label1.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                            },
                            order = component.order,
                            mandatory = component.mandatory,
                            readOnly = component.readOnly,
                            name = component.name,
                            inputTextType = com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.type.InputTextType.valueOf(component.inputTextType.name)
                        ),
                        asInputNumeric = null,
                        asSelectPicker = null,
                        asDatePicker = null,
                        asImagePicker = null,
                        asBarcode = null,
                        asStringArrayEditableValue = null,
                        asFloatEditableValue = null,
                        asStringEditableValue = AsStringEditableValue(
                            typename = "InputText",
                            type = ComponentType.INPUT_TEXT,
                            label = component.label.map {
                                // The typed text sits in asStringEditableValue, which both readers
                                // above use for INPUT_TEXT values.
                                Label9(typename = "I18NString", fragments = Label9.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                            },
                            order = component.order,
                            mandatory = component.mandatory,
                            readOnly = component.readOnly,
                            name = component.name,
                            value = component.value
                        ),
                        asBoolEditableValue = null
                    )
                )
            is SelectPickerComponentData ->
                FormTemplateToSyncFragment.Component(
                    typename = "SelectPicker",
                    type = ComponentType.SELECT_PICKER,
                    label = component.labelFragment(),
                    order = component.order,
                    asImage = null,
                    asEditable = AsEditable(
                        typename = "SelectPicker",
                        type = ComponentType.SELECT_PICKER,
                        label = component.label.map {
                            // Select pickers fill asSelectPicker for the options and
                            // asStringEditableValue for the selected value.
                            Label12(typename = "I18NString", fragments = Label12.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                        },
                        order = component.order,
                        mandatory = component.mandatory,
                        readOnly = component.readOnly,
                        name = component.name,
                        asInputText = null,
                        asInputNumeric = null,
                        asSelectPicker = AsSelectPicker(
                            typename = "SelectPicker",
                            type = ComponentType.SELECT_PICKER,
                            label = component.label.map {
                                // The picker's own label list uses Label3, separate from the
                                // Label4 lists inside each option.
                                Label3(typename = "I18NString", fragments = Label3.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                            },
                            order = component.order,
                            mandatory = component.mandatory,
                            readOnly = component.readOnly,
                            name = component.name,
                            options = component.options.map {
                                // Each option becomes an Option with its own label list; option
                                // values are copied unchanged and their order is kept.
                                Option(
                                    typename = "Option",
                                    label = it.label.map {
                                        // Inside this lambda it refers to the option label,
                                        // shadowing the option from the enclosing map, so value
                                        // and language here come from the label.
                                        Label4(typename = "I18NString", fragments = Label4.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                                    },
                                    value = it.value
                                )
                            }
                        ),
                        asDatePicker = null,
                        asImagePicker = null,
                        asBarcode = null,
                        asStringArrayEditableValue = null,
                        asFloatEditableValue = null,
                        asStringEditableValue = AsStringEditableValue(
                            typename = "SelectPicker",
                            type = ComponentType.SELECT_PICKER,
                            label = component.label.map {
                                // The selected value is stored as a string in the string-value
                                // view, where both readers above look for it.
                                Label9(typename = "I18NString", fragments = Label9.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                            },
                            order = component.order,
                            mandatory = component.mandatory,
                            readOnly = component.readOnly,
                            name = component.name,
                            value = component.value
                        ),
                        asBoolEditableValue = null
                    )
                )
            is SignatureComponentData ->
                FormTemplateToSyncFragment.Component(
                    typename = "Signature",
                    type = ComponentType.SIGNATURE,
                    label = component.labelFragment(),
                    order = component.order,
                    asImage = null,
                    asEditable = AsEditable(
                        typename = "Signature",
                        type = ComponentType.SIGNATURE,
                        label = component.label.map {
                            // Signatures fill only asStringEditableValue among the typed views,
                            // matching the SIGNATURE branches of both readers.
                            Label12(typename = "I18NString", fragments = Label12.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                        },
                        order = component.order,
                        mandatory = component.mandatory,
                        readOnly = component.readOnly,
                        name = component.name,
                        asInputText = null,
                        asInputNumeric = null,
                        asSelectPicker = null,
                        asDatePicker = null,
                        asImagePicker = null,
                        asBarcode = null,
                        asStringArrayEditableValue = null,
                        asFloatEditableValue = null,
                        asStringEditableValue = AsStringEditableValue(
                            typename = "Signature",
                            type = ComponentType.SIGNATURE,
                            label = component.label.map {
                                // The signature value is stored as a string, copied from
                                // component.value without change.
                                Label9(typename = "I18NString", fragments = Label9.Fragments(I18NStringFragment(typename = "I18NString", value = it.value, language = it.language)))
                            },
                            order = component.order,
                            mandatory = component.mandatory,
                            readOnly = component.readOnly,
                            name = component.name,
                            value = component.value
                        ),
                        asBoolEditableValue = null
                    )
                )
            is TextComponentComponentData ->
                FormTemplateToSyncFragment.Component(
                    typename = "Text",
                    type = ComponentType.TEXT,
                    label = component.labelFragment(),
                    order = component.order,
                    asImage = null,
                    asEditable = null
                )
            else -> null
        }
    },
    labels = labels.toList(),
    createdBy = CreatedBy(typename = "UserEdge", node = createdBy),
    creationDate = DateUtils.getGMTDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", creationDate),
    lastUpdatedBy = LastUpdatedBy(typename = "UserEdge", node = lastUpdatedBy),
    lastUpdateDate = DateUtils.getGMTDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", lastUpdateDate)
)

/**
 * Turns fragment labels into I18NStringData pairs, keeping order, duplicates and null languages;
 * toFormTemplateData uses it for the top-level label of every component.
 */
private fun List<FormTemplateToSyncFragment.Label13>.label(): List<I18NStringData> = map { I18NStringData(it.fragments.i18NStringFragment.language, it.fragments.i18NStringFragment.value) }

/**
 * Inverse of label(): wraps each ComponentData label in a Label13 for the top-level
 * Component.label, which every branch of toFormTemplateToSyncFragment uses.
 */
private fun ComponentData.labelFragment(): List<FormTemplateToSyncFragment.Label13> = label.map {
    // typename is set to I18NString both on the label and on its fragment, as in the nested view
    // labels above.
    FormTemplateToSyncFragment.Label13(
        typename = "I18NString",
        fragments = FormTemplateToSyncFragment.Label13.Fragments(I18NStringFragment(typename = "I18NString", value =  it.value, language = it.language))
    )
}
