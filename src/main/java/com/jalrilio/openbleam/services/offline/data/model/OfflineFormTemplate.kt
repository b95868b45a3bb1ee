package com.jalrilio.openbleam.services.offline.data.model

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.fragment.FormTemplateToSyncFragment
import com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.type.ComponentType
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
import com.jalrilio.openbleam.services.offline.util.Json
import org.json.JSONObject
import java.net.URI

/**
 * Holds one form template as its raw JSON text, with the id and workspace id read out of that text
 * so they can be used without parsing it again.
 */
data class OfflineFormTemplate(
        val id: URI,
        val workspaceId: URI,
        val data: String
) {

    companion object {
        /**
         * Requires a top-level "id" string and a "workspace" object with a "nodeId" string.
         * JSONObject throws if either is missing, and URI throws if a value is not a valid URI.
         * The text is stored as given, not re-serialized.
         */
        fun new(data: String): OfflineFormTemplate {
            val jsonData = JSONObject(data)
            val id = URI(jsonData.getString("id"))
            val workspaceId = URI(jsonData.getJSONObject("workspace").getString("nodeId"))
            return OfflineFormTemplate(id, workspaceId, data)
        }
    }

    fun toFormTemplateSyncFragment(): FormTemplateToSyncFragment {
        // Parses the stored JSON again on every call, so callers converting several times pay for
        // each parse.
        return Json.gson.fromJson(data, object : TypeToken<FormTemplateToSyncFragment>() {}.type)
    }

    fun toFormTemplate(): FormTemplate {
        val formTemplateSyncFragment = toFormTemplateSyncFragment()
        val components = mutableListOf<BaseFormComponent>()

        // The output list keeps the fragment order. It is not sorted by the order field.
        formTemplateSyncFragment.components.forEach { componentFragment ->
            var component: BaseFormComponent? = null

            // Only divider, text and image are built when the fragment has no editable part. Any
            // other type without one yields no component and is left out.
            if (componentFragment.asEditable == null) {
                when (componentFragment.type) {
                    ComponentType.DIVIDER -> component = DividerFormComponent()
                    ComponentType.TEXT -> component = TextFormComponent()
                    ComponentType.IMAGE -> {
                        val urls: List<String>? = componentFragment.asImage?.urls;
                        component = ImageFormComponent(urls)
                    }
                    else -> {
                    }
                }
            } else {
                // In every editable branch, a missing type-specific part leaves the component
                // null, so that entry is dropped rather than failing.
                when (componentFragment.type) {
                    ComponentType.CHECKBOX -> {
                        val c = componentFragment.asEditable!!.asBoolEditableValue
                        if (c != null) {
                            component = CheckboxFormComponent(
                                    c.name,
                                    c.mandatory,
                                    c.readOnly,
                                    componentFragment.asEditable!!.asBoolEditableValue?.boolValue
                            )
                        }
                    }
                    ComponentType.BARCODE -> {
                        val c = componentFragment.asEditable!!.asBarcode
                        if (c != null) {
                            val barcodeTypes = mutableListOf<BarcodeFormComponent.BarcodeType>()
                            // Enum valueOf throws IllegalArgumentException if a raw value has no
                            // constant of the same name, which aborts the whole conversion.
                            c.barcodeTypes.forEach { type ->
                                barcodeTypes.add(BarcodeFormComponent.BarcodeType.valueOf(type.rawValue))
                            }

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
                        val c = componentFragment.asEditable!!.asDatePicker
                        if (c != null) {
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
                        val c = componentFragment.asEditable!!.asImagePicker
                        // A picker with null or empty sources is dropped entirely, not built with
                        // no sources.
                        if (c?.sources != null && c.sources!!.isNotEmpty()) {
                            val imagePickerSources = mutableListOf<ImagePickerFormComponent.ImagePickerSource>()
                            c.sources!!.forEach { source ->
                                imagePickerSources.add(ImagePickerFormComponent.ImagePickerSource.valueOf(source.rawValue))
                            }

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
                        val c = componentFragment.asEditable!!.asInputNumeric
                        if (c != null) {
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
                        val c = componentFragment.asEditable!!.asInputText
                        if (c != null) {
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
                        if (c != null) {
                            val options = mutableListOf<SelectPickerOption>()
                            c.options.forEach { option ->
                                val labels = mutableMapOf<String, String>()
                                option.label.forEach { label ->
                                    val i18NStringFragment = label.fragments.i18NStringFragment
                                    // Option labels without a language are skipped. A repeated
                                    // language keeps the last value.
                                    if (i18NStringFragment.language != null) {
                                        labels[i18NStringFragment.language!!] = i18NStringFragment.value
                                    }
                                }
                                options.add(SelectPickerOption(option.value, labels))
                            }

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
                        // Name, mandatory and readOnly come from the string value part here,
                        // because the signature has no part of its own.
                        val c = componentFragment.asEditable!!.asStringEditableValue
                        if (c != null) {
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

            // Order and labels are set after construction, so every component type gets them the
            // same way.
            if (component != null) {
                component.order = componentFragment.order
                val labels = mutableMapOf<String, String>()
                // Labels without a language are skipped. When a language repeats, the later entry
                // wins.
                componentFragment.label.forEach { label ->
                    val iv18NStringFragment = label.fragments.i18NStringFragment
                    if (iv18NStringFragment.language != null) {
                        labels[iv18NStringFragment.language!!] = iv18NStringFragment.value
                    }
                }
                component.labels = labels

                components.add(component)
            }
        }

        val titles = mutableMapOf<String, String>()
        // The result depends on order. For an untagged "A" followed by "en" "B", "A" is stored as
        // "en" and then replaced, giving en=B. For "en" "B" followed by an untagged "A", "A" is
        // discarded. A second untagged title replaces an earlier untagged one only if no "en" key
        // exists yet, which is never true after the first one is stored.
        formTemplateSyncFragment.title.forEach { title ->
            var language = title.fragments.i18NStringFragment.language
            // A title without language is taken as English unless an English title is already set
            if (TextUtils.isEmpty(language) && !titles.containsKey("en")) {
                language = "en"
            }
            if (!TextUtils.isEmpty(language)) {
                titles[language] = title.fragments.i18NStringFragment.value
            }
        }

        return FormTemplate(
                formTemplateSyncFragment.id,
                titles,
                components
        )
    }
}
