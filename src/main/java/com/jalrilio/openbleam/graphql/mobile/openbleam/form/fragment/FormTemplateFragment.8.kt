package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.ComponentType

// Nested label and editable-value types: each one reads itself from a response reader
// and writes itself back through its marshaller.
data class FormTemplateFragment(
    val __typename: String
) {
    
    /**
     * A localized label: __typename plus the I18NStringFragment fields, all read from the same
     * response object.
     */
    data class Label10(
        val __typename: String,
        val fragments: Fragments
    ) {
        data class Fragments(
            val i18NStringFragment: I18NStringFragment
        ) {
            fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller.invoke { writer ->
                    writer.writeFragment(i18NStringFragment.marshaller())
                }
            }

            companion object {
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                operator fun invoke(reader: ResponseReader): Fragments {
                    // The fragment is required, so a null result throws NullPointerException
                    // instead of giving a label with no text.
                    val i18NStringFragment = reader.readFragment<I18NStringFragment>(RESPONSE_FIELDS[0]) { reader ->
                        I18NStringFragment(reader)
                    }!!
                    return Fragments(
                        i18NStringFragment = i18NStringFragment
                    )
                }
            }
        }
        
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // Writes the fragment's fields into this same writer, next to __typename, to match
                // how invoke reads them.
                fragments.marshaller().marshal(writer)
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Label10 {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // The fragment's fields sit beside __typename in one object, so they are read from
                // this same reader, not from a nested object.
                val fragments = Fragments.invoke(reader)
                return Label10(
                    __typename = __typename,
                    fragments = fragments
                )
            }
        }
    }

    /**
     * A form component whose value is a list of strings; when read, every field except values must
     * be present and non-null.
     */
    data class AsStringArrayEditableValue(
        val __typename: String,
        val type: ComponentType,
        val label: List<Label10>,
        val order: Int,
        val mandatory: Boolean,
        val readOnly: Boolean,
        val name: String,
        val values: List<String>?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
                writer.writeList(RESPONSE_FIELDS[2], label) { value, listItemWriter ->
                    value?.forEach { value ->
                        listItemWriter.writeObject(value.marshaller())
                    }
                }
                writer.writeInt(RESPONSE_FIELDS[3], order)
                writer.writeBoolean(RESPONSE_FIELDS[4], mandatory)
                writer.writeBoolean(RESPONSE_FIELDS[5], readOnly)
                writer.writeString(RESPONSE_FIELDS[6], name)
                // A null values list skips the forEach, so null is written in its place.
                writer.writeList(RESPONSE_FIELDS[7], values) { value, listItemWriter ->
                    value?.forEach { value ->
                        listItemWriter.writeString(value)
                    }
                }
            }
        }

        companion object {
            /**
             * Indices must match the order used by invoke and marshaller. The fourth argument
             * marks the field as nullable, and only values is.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forEnum("type", "type", null, false, null),
                ResponseField.forList("label", "label", null, false, null),
                ResponseField.forInt("order", "order", null, false, null),
                ResponseField.forBoolean("mandatory", "mandatory", null, false, null),
                ResponseField.forBoolean("readOnly", "readOnly", null, false, null),
                ResponseField.forString("name", "name", null, false, null),
                ResponseField.forList("values", "values", null, true, null)
            )

            operator fun invoke(reader: ResponseReader): AsStringArrayEditableValue {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // The enum arrives as a raw string, and the marshaller writes rawValue back, so a
                // round trip sends the same text.
                val type = ComponentType.safeValueOf(reader.readString(RESPONSE_FIELDS[1])!!)
                // Both the list and each entry are required: a null list or a null label inside it
                // throws NullPointerException.
                val label = reader.readList<Label10>(RESPONSE_FIELDS[2]) { reader ->
                    reader.readObject<Label10> { reader ->
                        Label10.invoke(reader)
                    }
                }!!.map { it!! }
                val order = reader.readInt(RESPONSE_FIELDS[3])!!
                val mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!
                val readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!
                val name = reader.readString(RESPONSE_FIELDS[6])!!
                // values is optional. An absent list stays null, but a null entry inside a present
                // list throws.
                val values = reader.readList<String>(RESPONSE_FIELDS[7]) { reader ->
                    reader.readString()!!
                }?.map { it!! }
                return AsStringArrayEditableValue(
                    __typename = __typename,
                    type = type,
                    label = label,
                    order = order,
                    mandatory = mandatory,
                    readOnly = readOnly,
                    name = name,
                    values = values
                )
            }
        }
    }

    /**
     * Has the same shape and read/write steps as Label10, so a change to one likely applies to the
     * other.
     */
    data class Label11(
        val __typename: String,
        val fragments: Fragments
    ) {
        data class Fragments(
            val i18NStringFragment: I18NStringFragment
        ) {
            fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller.invoke { writer ->
                    writer.writeFragment(i18NStringFragment.marshaller())
                }
            }

            companion object {
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                operator fun invoke(reader: ResponseReader): Fragments {
                    val i18NStringFragment = reader.readFragment<I18NStringFragment>(RESPONSE_FIELDS[0]) { reader ->
                        I18NStringFragment(reader)
                    }!!
                    return Fragments(
                        i18NStringFragment = i18NStringFragment
                    )
                }
            }
        }
        
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                fragments.marshaller().marshal(writer)
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Label11 {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // As in Label10, the fragment is read from the parent's reader because its fields
                // are not nested.
                val fragments = Fragments.invoke(reader)
                return Label11(
                    __typename = __typename,
                    fragments = fragments
                )
            }
        }
    }

}
