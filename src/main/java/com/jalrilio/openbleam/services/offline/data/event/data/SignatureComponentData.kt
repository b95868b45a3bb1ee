/*
 * Holds the data of a signature component: the shared editable fields with a String value, and
 * nothing more.
 */
package com.jalrilio.openbleam.services.offline.data.event.data

/**
 * As a data class, equals and copy cover all six properties.
 */
data class SignatureComponentData(
        override val label: List<I18NStringData>,
        override val order: Int,
        override val name: String,
        override val mandatory: Boolean,
        override val readOnly: Boolean,
        override val value: String?
) : EditableComponentData<String>(label, order, name, mandatory, readOnly, value)
