/*
 * Models the components of a form template as read from offline JSON. The open bases ComponentData
 * and EditableComponentData hold the shared label and order, plus the editable name, flags and
 * typed value, and each data class overrides them with its own properties and adds fields for its
 * kind. Base properties are transient, so Gson reads and writes only the overriding property,
 * which each data class declares as its own field. Json.gson picks the data class from the
 * component's type and moves the kind's value field into value before a class is filled.
 */
package com.jalrilio.openbleam.services.offline.data.event.data

/**
 * A form template component as the offline events carry it. The base properties are transient so
 * that Gson sees each property once, in the data class that overrides it.
 */
open class ComponentData(
        @Transient open val label: List<I18NStringData>,
        @Transient open val order: Int
)

/**
 * Adds the fields that editable components share; T is the value's type, such as Boolean for a
 * checkbox or List<String> for an image picker, and value is null while the component has none.
 */
open class EditableComponentData<T>(
        label: List<I18NStringData>,
        order: Int,
        @Transient open val name: String,
        @Transient open val mandatory: Boolean,
        @Transient open val readOnly: Boolean,
        @Transient open val value: T?
) : ComponentData(label, order)

data class DividerComponentData(
        override val label: List<I18NStringData>,
        override val order: Int
) : ComponentData(label, order)

data class TextComponentComponentData(
        override val label: List<I18NStringData>,
        override val order: Int
) : ComponentData(label, order)

data class ImageComponentComponentData(
        override val label: List<I18NStringData>,
        override val order: Int,
        val urls: List<String>
) : ComponentData(label, order)

/**
 * Its value is a Boolean, which Json.gson reads from the component's boolValue field.
 */
data class CheckBoxComponentData(
        override val label: List<I18NStringData>,
        override val order: Int,
        override val name: String,
        override val mandatory: Boolean,
        override val readOnly: Boolean,
        override val value: Boolean?
) : EditableComponentData<Boolean>(label, order, name, mandatory, readOnly, value)

data class BarcodeComponentData(
        override val label: List<I18NStringData>,
        override val order: Int,
        override val name: String,
        override val mandatory: Boolean,
        override val readOnly: Boolean,
        override val value: String?,
        val barcodeTypes: List<BarcodeType>
) : EditableComponentData<String>(label, order, name, mandatory, readOnly, value)

data class DatePickerComponentData(
        override val label: List<I18NStringData>,
        override val order: Int,
        override val name: String,
        override val mandatory: Boolean,
        override val readOnly: Boolean,
        override val value: String?,
        val datePickerType: DatePickerType
) : EditableComponentData<String>(label, order, name, mandatory, readOnly, value) {
    enum class DatePickerType { DATE, DATE_HOUR, HOUR }
}

/**
 * Its value is the list that Json.gson takes from the component's values field; maxImages may be
 * null.
 */
data class ImagePickerComponentData(
        override val label: List<I18NStringData>,
        override val order: Int,
        override val name: String,
        override val mandatory: Boolean,
        override val readOnly: Boolean,
        override val value: List<String>?,
        val maxImages: Int?,
        val sources: List<ImagePickerSource>
) : EditableComponentData<List<String>>(label, order, name, mandatory, readOnly, value) {
    enum class ImagePickerSource { CAMERA, GALLERY }
}

/**
 * Its value is read from floatValue; min, max and step may each be absent (null).
 */
data class InputNumericComponentData(
        override val label: List<I18NStringData>,
        override val order: Int,
        override val name: String,
        override val mandatory: Boolean,
        override val readOnly: Boolean,
        override val value: Float?,
        val min: Float?,
        val max: Float?,
        val step: Float?
) : EditableComponentData<Float>(label, order, name, mandatory, readOnly, value)

data class InputTextComponentData(
        override val label: List<I18NStringData>,
        override val order: Int,
        override val name: String,
        override val mandatory: Boolean,
        override val readOnly: Boolean,
        override val value: String?,
        val inputTextType: InputTextType
) : EditableComponentData<String>(label, order, name, mandatory, readOnly, value)

/**
 * Pairs a select picker option's value with that option's translated labels.
 */
data class SelectPickerOptionComponentData(val value: String, val label: List<I18NStringData>)

enum class InputTextType { TEXT, PHONE, EMAIL, NUMERIC, PASSWORD, PARAGRAPH }

enum class BarcodeType { AZTEC, CODE_128, CODE_39, CODE_93, DATA_MATRIX, EAN_13, EAN_8, ITF, PDF_417, QR, UPC_E }
