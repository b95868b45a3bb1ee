package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.ComponentType

/**
 * Holds only __typename; each nested type parses itself through its companion invoke and writes
 * itself back through marshaller().
 */
data class FormTemplateFragment(
    val __typename: String
) {
    data class Label2(
        val __typename: String,
        val fragments: Fragments
    ) {
        /**
         * Writes __typename first and then lets the fragment write its own fields to the same
         * writer, in the same order that invoke reads them.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            fragments.marshaller().marshal(writer)
        }

        data class Fragments(
            val i18NStringFragment: I18NStringFragment
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                writer.writeFragment(i18NStringFragment.marshaller())
            }

            companion object {
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                operator fun invoke(reader: ResponseReader): Fragments {
                    // The !! makes a response missing this fragment fail with a
                    // NullPointerException instead of yielding a label with no text.
                    val i18NStringFragment = reader.readFragment<I18NStringFragment>(RESPONSE_FIELDS[0]) { reader ->
                        I18NStringFragment(reader)
                    }!!

                    return Fragments(
                        i18NStringFragment = i18NStringFragment
                    )
                }
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Label2 {
                // The field is declared non-optional (false), so a null here surfaces as an
                // exception rather than an empty name.
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val fragments = reader.run {
                    Fragments.invoke(this)
                }

                return Label2(
                    __typename = __typename,
                    fragments = fragments
                )
            }
        }
    }

    /**
     * Field order follows RESPONSE_FIELDS. The indices used in marshaller() and invoke must stay
     * aligned with that array.
     */
    data class AsInputNumeric(
        val __typename: String,
        val type: ComponentType,
        val label: List<Label2>,
        val order: Int,
        val mandatory: Boolean,
        val readOnly: Boolean,
        val name: String,
        val min: Double?,
        val max: Double?,
        val step: Double?
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // The enum is written back as its rawValue, the same string form that invoke reads.
            writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
            writer.writeList(RESPONSE_FIELDS[2], label) { value, listItemWriter ->
                value?.forEach { item ->
                    listItemWriter.writeObject(item.marshaller())
                }
            }
            writer.writeInt(RESPONSE_FIELDS[3], order)
            writer.writeBoolean(RESPONSE_FIELDS[4], mandatory)
            writer.writeBoolean(RESPONSE_FIELDS[5], readOnly)
            writer.writeString(RESPONSE_FIELDS[6], name)
            writer.writeDouble(RESPONSE_FIELDS[7], min)
            writer.writeDouble(RESPONSE_FIELDS[8], max)
            writer.writeDouble(RESPONSE_FIELDS[9], step)
        }

        companion object {
            /**
             * The fourth argument marks the field as optional. Only min, max and step are
             * optional, and every other field is read with !!.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forEnum("type", "type", null, false, null),
                ResponseField.forList("label", "label", null, false, null),
                ResponseField.forInt("order", "order", null, false, null),
                ResponseField.forBoolean("mandatory", "mandatory", null, false, null),
                ResponseField.forBoolean("readOnly", "readOnly", null, false, null),
                ResponseField.forString("name", "name", null, false, null),
                ResponseField.forDouble("min", "min", null, true, null),
                ResponseField.forDouble("max", "max", null, true, null),
                ResponseField.forDouble("step", "step", null, true, null)
            )

            operator fun invoke(reader: ResponseReader): AsInputNumeric {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // The enum arrives as a string and is mapped through ComponentType.safeValueOf.
                val type = reader.readString(RESPONSE_FIELDS[1])!!.let {
                    ComponentType.safeValueOf(it)
                }
                // Each list element is read as a nested object and parsed by Label2.invoke.
                val label = reader.readList(RESPONSE_FIELDS[2]) { reader ->
                    val obj = reader.readObject<Label2> {
                        Label2.invoke(it)
                    }

                    obj
                }!!.map { it!! }
                // readInt already returns Int?, so toInt() keeps the same value once the null is
                // excluded.
                val order = reader.readInt(RESPONSE_FIELDS[3])!!.toInt()
                val mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!
                val readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!
                val name = reader.readString(RESPONSE_FIELDS[6])!!
                // No !! is used, so absent bounds or step stay null, matching their optional
                // declaration.
                val min = reader.readDouble(RESPONSE_FIELDS[7])
                val max = reader.readDouble(RESPONSE_FIELDS[8])
                val step = reader.readDouble(RESPONSE_FIELDS[9])

                return AsInputNumeric(
                    __typename = __typename,
                    type = type,
                    label = label,
                    order = order,
                    mandatory = mandatory,
                    readOnly = readOnly,
                    name = name,
                    min = min,
                    max = max,
                    step = step
                )
            }
        }
    }

    /**
     * This type has the same shape and read/write order as Label2.
     */
    data class Label3(
        val __typename: String,
        val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            fragments.marshaller().marshal(writer)
        }

        data class Fragments(
            val i18NStringFragment: I18NStringFragment
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                writer.writeFragment(i18NStringFragment.marshaller())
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

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Label3 {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // The fragment is read from the same reader after __typename, using its own field
                // list.
                val fragments = reader.run {
                    Fragments.invoke(this)
                }

                return Label3(
                    __typename = __typename,
                    fragments = fragments
                )
            }
        }
    }

}
