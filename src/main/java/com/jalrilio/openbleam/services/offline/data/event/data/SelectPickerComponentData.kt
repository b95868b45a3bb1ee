/*
 * Holds the data of a select-picker component: the shared editable fields, typed to a String
 * value, plus its list of options.
 */
package com.jalrilio.openbleam.services.offline.data.event.data

/**
 * Nothing here ties value to an entry in options, and value may be null.
 */
data class SelectPickerComponentData(
        override val label: List<I18NStringData>,
        override val order: Int,
        override val name: String,
        override val mandatory: Boolean,
        override val readOnly: Boolean,
        override val value: String?,
        val options: List<SelectPickerOptionComponentData>
) : EditableComponentData<String>(label, order, name, mandatory, readOnly, value)
