package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.ComponentType

/**
 * Only __typename is selected at this level. The As… classes hold the per-type editable-value
 * fields, and each is tagged with a concrete type name in POSSIBLE_TYPES.
 */
data class FormTemplateFragment(
        val __typename: String
) {
    /**
     * Editable form value whose "value" is a Boolean. label holds one entry per localized string,
     * each carrying an I18NStringFragment.
     */
    data class AsBooleanEditableValue(
            val __typename: String,
            val type: ComponentType,
            val label: List<Label11>,
            val order: Int,
            val mandatory: Boolean,
            val readOnly: Boolean,
            val name: String,
            val flagValue: Boolean?
    ) {
        data class Label11(
                val __typename: String,
                val fragments: Fragments
        ) {
            data class Fragments(
                    val i18NStringFragment: I18NStringFragment
            ) {
                fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                    writer.writeFragment(i18NStringFragment.marshaller())
                }

                companion object {
                    private val RESPONSE_FIELDS = arrayOf(
                            ResponseField.forFragment("__typename", "__typename", null)!!
                    )

                    @JvmField
                    val POSSIBLE_TYPES: Array<String> = arrayOf("I18nEditableLabel")

                    operator fun invoke(reader: ResponseReader): Fragments {
                        // The fragment is read from the same object as the enclosing label, keyed
                        // on __typename. Its fields therefore sit beside __typename, not under a
                        // nested key. A null result fails the !! below.
                        val i18NStringFragment = reader.readFragment<I18NStringFragment>(RESPONSE_FIELDS[0]) { reader -> I18NStringFragment.invoke(reader) }
                        return Fragments(
                                i18NStringFragment = i18NStringFragment!!
                        )
                    }
                }
            }

            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // The fragment's fields go into this same writer right after __typename. This
                // mirrors invoke, which reads both from one flat object.
                fragments.marshaller().marshal(writer)
            }

            companion object {
                private val RESPONSE_FIELDS = arrayOf(
                        ResponseField.forString("__typename", "__typename", null, false, null)
                )

                operator fun invoke(reader: ResponseReader): Label11 {
                    val __typename = reader.readString(RESPONSE_FIELDS[0])
                    val fragments = Label11.Fragments.invoke(reader)
                    return Label11(
                            __typename = __typename!!,
                            fragments = fragments
                    )
                }
            }
        }

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
            // The ?. in the lambda only satisfies the callback's nullable parameter. label itself
            // is non-null, so an empty list simply writes no items.
            writer.writeList(RESPONSE_FIELDS[2], label, { value, listItemWriter -> value?.forEach { value_ -> listItemWriter.writeObject(value_.marshaller()) } })
            writer.writeInt(RESPONSE_FIELDS[3], order)
            writer.writeBoolean(RESPONSE_FIELDS[4], mandatory)
            writer.writeBoolean(RESPONSE_FIELDS[5], readOnly)
            writer.writeString(RESPONSE_FIELDS[6], name)
            // A null flagValue is written as null, which matches the nullable declaration of its
            // response field.
            writer.writeBoolean(RESPONSE_FIELDS[7], flagValue)
        }

        companion object {
            /**
             * The array order is a contract: invoke reads by index and marshaller writes by the
             * same index, so both must change together. The last entry aliases the schema field
             * "value" as "flagValue". The sibling types alias that same field as intValue,
             * floatValue and jsonValue, so each can give it its own Kotlin type (Boolean, Int,
             * Double, String). Only that entry is declared nullable.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forEnum("type", "type", null, false, null),
                    ResponseField.forList("label", "label", null, false, null),
                    ResponseField.forInt("order", "order", null, false, null),
                    ResponseField.forBoolean("mandatory", "mandatory", null, false, null),
                    ResponseField.forBoolean("readOnly", "readOnly", null, false, null),
                    ResponseField.forString("name", "name", null, false, null),
                    ResponseField.forBoolean("flagValue", "value", null, true, null)
            )

            @JvmField
            val POSSIBLE_TYPES: Array<String> = arrayOf("BooleanEditableValue")

            operator fun invoke(reader: ResponseReader): AsBooleanEditableValue {
                val __typename = reader.readString(RESPONSE_FIELDS[0])
                // The enum is read as its raw string and converted through
                // ComponentType.safeValueOf. marshaller writes type.rawValue, so the enum goes out
                // in string form too.
                val type = reader.readString(RESPONSE_FIELDS[1])
                // Every field except flagValue is declared non-null, so a null in the response
                // fails the matching !! with a NullPointerException rather than building a partial
                // object. label must be a list with no null items, though an empty list passes.
                // flagValue alone comes back as null when the value is absent.
                return AsBooleanEditableValue(
                        __typename = __typename!!,
                        type = ComponentType.safeValueOf(type!!),
                        label = reader.readList(RESPONSE_FIELDS[2], { listItemReader -> listItemReader.readObject<AsBooleanEditableValue.Label11> { reader ->
                            AsBooleanEditableValue.Label11.invoke(reader)
                        } })!!.map { it!! },
                        order = reader.readInt(RESPONSE_FIELDS[3])!!,
                        mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!,
                        readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!,
                        name = reader.readString(RESPONSE_FIELDS[6])!!,
                        flagValue = reader.readBoolean(RESPONSE_FIELDS[7])
                )
            }
        }
    }

    /**
     * Same shape and rules as AsBooleanEditableValue, except "value" is read through the intValue
     * alias as a nullable Int.
     */
    data class AsIntEditableValue(
            val __typename: String,
            val type: ComponentType,
            val label: List<Label12>,
            val order: Int,
            val mandatory: Boolean,
            val readOnly: Boolean,
            val name: String,
            val intValue: Int?
    ) {
        data class Label12(
                val __typename: String,
                val fragments: Fragments
        ) {
            data class Fragments(
                    val i18NStringFragment: I18NStringFragment
            ) {
                fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                    writer.writeFragment(i18NStringFragment.marshaller())
                }

                companion object {
                    private val RESPONSE_FIELDS = arrayOf(
                            ResponseField.forFragment("__typename", "__typename", null)!!
                    )

                    @JvmField
                    val POSSIBLE_TYPES: Array<String> = arrayOf("I18nEditableLabel")

                    operator fun invoke(reader: ResponseReader): Fragments {
                        val i18NStringFragment = reader.readFragment<I18NStringFragment>(RESPONSE_FIELDS[0]) { reader -> I18NStringFragment.invoke(reader) }
                        return Fragments(
                                i18NStringFragment = i18NStringFragment!!
                        )
                    }
                }
            }

            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                fragments.marshaller().marshal(writer)
            }

            companion object {
                private val RESPONSE_FIELDS = arrayOf(
                        ResponseField.forString("__typename", "__typename", null, false, null)
                )

                operator fun invoke(reader: ResponseReader): Label12 {
                    val __typename = reader.readString(RESPONSE_FIELDS[0])
                    val fragments = Label12.Fragments.invoke(reader)
                    return Label12(
                            __typename = __typename!!,
                            fragments = fragments
                    )
                }
            }
        }

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
            writer.writeList(RESPONSE_FIELDS[2], label, { value, listItemWriter -> value?.forEach { value_ -> listItemWriter.writeObject(value_.marshaller()) } })
            writer.writeInt(RESPONSE_FIELDS[3], order)
            writer.writeBoolean(RESPONSE_FIELDS[4], mandatory)
            writer.writeBoolean(RESPONSE_FIELDS[5], readOnly)
            writer.writeString(RESPONSE_FIELDS[6], name)
            writer.writeInt(RESPONSE_FIELDS[7], intValue)
        }

        companion object {
            /**
             * Index 7 aliases "value" as intValue. Keep indices aligned with invoke and
             * marshaller.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forEnum("type", "type", null, false, null),
                    ResponseField.forList("label", "label", null, false, null),
                    ResponseField.forInt("order", "order", null, false, null),
                    ResponseField.forBoolean("mandatory", "mandatory", null, false, null),
                    ResponseField.forBoolean("readOnly", "readOnly", null, false, null),
                    ResponseField.forString("name", "name", null, false, null),
                    ResponseField.forInt("intValue", "value", null, true, null)
            )

            @JvmField
            val POSSIBLE_TYPES: Array<String> = arrayOf("IntEditableValue")

            operator fun invoke(reader: ResponseReader): AsIntEditableValue {
                val __typename = reader.readString(RESPONSE_FIELDS[0])
                val type = reader.readString(RESPONSE_FIELDS[1])
                return AsIntEditableValue(
                        __typename = __typename!!,
                        type = ComponentType.safeValueOf(type!!),
                        label = reader.readList(RESPONSE_FIELDS[2], { listItemReader -> listItemReader.readObject<AsIntEditableValue.Label12> { reader ->
                            AsIntEditableValue.Label12.invoke(reader)
                        } })!!.map { it!! },
                        order = reader.readInt(RESPONSE_FIELDS[3])!!,
                        mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!,
                        readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!,
                        name = reader.readString(RESPONSE_FIELDS[6])!!,
                        intValue = reader.readInt(RESPONSE_FIELDS[7])
                )
            }
        }
    }

    /**
     * Label item type for AsFloatEditableValue. It has the same layout as Label11 and Label12, but
     * is declared at the outer level.
     */
    data class Label13(
            val __typename: String,
            val fragments: Fragments
    ) {
        data class Fragments(
                val i18NStringFragment: I18NStringFragment
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                writer.writeFragment(i18NStringFragment.marshaller())
            }

            companion object {
                private val RESPONSE_FIELDS = arrayOf(
                        ResponseField.forFragment("__typename", "__typename", null)!!
                )

                operator fun invoke(reader: ResponseReader): Fragments {
                    val i18NStringFragment = reader.readFragment<I18NStringFragment>(RESPONSE_FIELDS[0]) { reader -> I18NStringFragment.invoke(reader) }
                    return Fragments(
                            i18NStringFragment = i18NStringFragment!!
                    )
                }
            }
        }

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            fragments.marshaller().marshal(writer)
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("__typename", "__typename", null, false, null)
            )

            /**
             * Only index 0 is read here. The label's remaining fields come from the fragment,
             * which is read from the same reader.
             */
            operator fun invoke(reader: ResponseReader): Label13 {
                val __typename = reader.readString(RESPONSE_FIELDS[0])
                val fragments = Label13.Fragments.invoke(reader)
                return Label13(
                        __typename = __typename!!,
                        fragments = fragments
                )
            }
        }
    }

    /**
     * Same shape and rules as AsBooleanEditableValue, except "value" is read through the
     * floatValue alias as a nullable Double.
     */
    data class AsFloatEditableValue(
            val __typename: String,
            val type: ComponentType,
            val label: List<Label13>,
            val order: Int,
            val mandatory: Boolean,
            val readOnly: Boolean,
            val name: String,
            val floatValue: Double?
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
            writer.writeList(RESPONSE_FIELDS[2], label, { value, listItemWriter -> value?.forEach { value_ -> listItemWriter.writeObject(value_.marshaller()) } })
            writer.writeInt(RESPONSE_FIELDS[3], order)
            writer.writeBoolean(RESPONSE_FIELDS[4], mandatory)
            writer.writeBoolean(RESPONSE_FIELDS[5], readOnly)
            writer.writeString(RESPONSE_FIELDS[6], name)
            // GraphQL Float is double precision, so the value travels as a Double in both
            // directions.
            writer.writeDouble(RESPONSE_FIELDS[7], floatValue)
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forEnum("type", "type", null, false, null),
                    ResponseField.forList("label", "label", null, false, null),
                    ResponseField.forInt("order", "order", null, false, null),
                    ResponseField.forBoolean("mandatory", "mandatory", null, false, null),
                    ResponseField.forBoolean("readOnly", "readOnly", null, false, null),
                    ResponseField.forString("name", "name", null, false, null),
                    ResponseField.forDouble("floatValue", "value", null, true, null)
            )

            operator fun invoke(reader: ResponseReader): AsFloatEditableValue {
                val __typename = reader.readString(RESPONSE_FIELDS[0])
                val type = reader.readString(RESPONSE_FIELDS[1])
                return AsFloatEditableValue(
                        __typename = __typename!!,
                        type = ComponentType.safeValueOf(type!!),
                        label = reader.readList(RESPONSE_FIELDS[2], { listItemReader -> listItemReader.readObject<Label13> { reader ->
                            Label13.invoke(reader)
                        } })!!.map { it!! },
                        order = reader.readInt(RESPONSE_FIELDS[3])!!,
                        mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!,
                        readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!,
                        name = reader.readString(RESPONSE_FIELDS[6])!!,
                        floatValue = reader.readDouble(RESPONSE_FIELDS[7])
                )
            }
        }
    }

    /**
     * Label item type for AsJsonEditableValue, declared at the outer level like Label13.
     */
    data class Label14(
            val __typename: String,
            val fragments: Fragments
    ) {
        data class Fragments(
                val i18NStringFragment: I18NStringFragment
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                writer.writeFragment(i18NStringFragment.marshaller())
            }

            companion object {
                private val RESPONSE_FIELDS = arrayOf(
                        ResponseField.forFragment("__typename", "__typename", null)!!
                )

                operator fun invoke(reader: ResponseReader): Fragments {
                    val i18NStringFragment = reader.readFragment<I18NStringFragment>(RESPONSE_FIELDS[0]) { reader -> I18NStringFragment.invoke(reader) }
                    return Fragments(
                            i18NStringFragment = i18NStringFragment!!
                    )
                }
            }
        }

        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            fragments.marshaller().marshal(writer)
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Label14 {
                val __typename = reader.readString(RESPONSE_FIELDS[0])
                val fragments = Label14.Fragments.invoke(reader)
                return Label14(
                        __typename = __typename!!,
                        fragments = fragments
                )
            }
        }
    }

    /**
     * Same shape and rules as AsBooleanEditableValue, except "value" is read through the jsonValue
     * alias. It stays a nullable String here and is not parsed.
     */
    data class AsJsonEditableValue(
            val __typename: String,
            val type: ComponentType,
            val label: List<Label14>,
            val order: Int,
            val mandatory: Boolean,
            val readOnly: Boolean,
            val name: String,
            val jsonValue: String?
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
            writer.writeList(RESPONSE_FIELDS[2], label, { value, listItemWriter -> value?.forEach { value_ -> listItemWriter.writeObject(value_.marshaller()) } })
            writer.writeInt(RESPONSE_FIELDS[3], order)
            writer.writeBoolean(RESPONSE_FIELDS[4], mandatory)
            writer.writeBoolean(RESPONSE_FIELDS[5], readOnly)
            writer.writeString(RESPONSE_FIELDS[6], name)
            // jsonValue is written back as the same string it was read as, with no JSON encoding
            // step.
            writer.writeString(RESPONSE_FIELDS[7], jsonValue)
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forEnum("type", "type", null, false, null),
                    ResponseField.forList("label", "label", null, false, null),
                    ResponseField.forInt("order", "order", null, false, null),
                    ResponseField.forBoolean("mandatory", "mandatory", null, false, null),
                    ResponseField.forBoolean("readOnly", "readOnly", null, false, null),
                    ResponseField.forString("name", "name", null, false, null),
                    ResponseField.forString("jsonValue", "value", null, true, null)
            )

            @JvmField
            val POSSIBLE_TYPES: Array<String> = arrayOf("JsonEditableValue")

            operator fun invoke(reader: ResponseReader): AsJsonEditableValue {
                val __typename = reader.readString(RESPONSE_FIELDS[0])
                val type = reader.readString(RESPONSE_FIELDS[1])
                return AsJsonEditableValue(
                        __typename = __typename!!,
                        type = ComponentType.safeValueOf(type!!),
                        label = reader.readList(RESPONSE_FIELDS[2], { listItemReader -> listItemReader.readObject<Label14> { reader ->
                            Label14.invoke(reader)
                        } })!!.map { it!! },
                        order = reader.readInt(RESPONSE_FIELDS[3])!!,
                        mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!,
                        readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!,
                        name = reader.readString(RESPONSE_FIELDS[6])!!,
                        jsonValue = reader.readString(RESPONSE_FIELDS[7])
                )
            }
        }
    }

    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
    }

    companion object {
        private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null)
        )

        @JvmField
        val POSSIBLE_TYPES: Array<String> = arrayOf("Form")

        /**
         * Only __typename is read at this level. A null typename fails the !! with a
         * NullPointerException.
         */
        operator fun invoke(reader: ResponseReader): FormTemplateFragment {
            val __typename = reader.readString(RESPONSE_FIELDS[0])
            return FormTemplateFragment(
                    __typename = __typename!!
            )
        }
    }
}
