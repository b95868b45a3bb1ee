package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.CustomType
import java.net.URI

data class FormTemplateFragment (
  val __typename: String,
  /**
   * The NXRN of this instance
   */
  val id: URI,
  val title: List<Title>,
  val workspace: Workspace,
  val components: List<Component>
) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast is needed because RESPONSE_FIELDS is typed as the base class. Entry 1 must stay a
      // custom-type field for NXRN, or this cast fails at runtime.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeList(RESPONSE_FIELDS[2], title) { value, listItemWriter -> value?.forEach { it.marshaller().let { listItemWriter.writeObject(it) } } }
      writer.writeObject(RESPONSE_FIELDS[3], workspace.marshaller())
      writer.writeList(RESPONSE_FIELDS[4], components) { value, listItemWriter -> value?.forEach { it.marshaller().let { listItemWriter.writeObject(it) } } }
    }

    companion object {
        /**
         * Positions here are fixed because marshaller and invoke address entries by index.
         * Reordering or inserting an entry shifts every read and write that follows it.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> =
                arrayOf(ResponseField.forString("__typename", "__typename", null, false, null),
                        ResponseField.forCustomType("id", "id", null, false, CustomType.NXRN, null),
                        ResponseField.forList("title", "title", null, false, null),
                        ResponseField.forObject("workspace", "workspace", null, false,
                                null), ResponseField.forList("components", "components", null,
                false, null))

        /**
         * Aliases such as stringValue, boolValue and floatValue give each concrete type's value
         * field its own response key. The same key cannot carry different types within one
         * selection.
         */
        val FRAGMENT_DEFINITION: String = "fragment FormTemplateFragment on FormTemplate {\n  __typename\n  id\n  title {\n    __typename\n    ...I18NStringFragment\n  }\n  workspace {\n    __typename\n    nodeId\n  }\n  components {\n    __typename\n    type\n    label {\n      __typename\n      ...I18NStringFragment\n    }\n    order\n    ... on Image {\n      urls\n    }\n    ... on Editable {\n      __typename\n      mandatory\n      readOnly\n      name\n      ... on InputText {\n        inputTextType\n      }\n      ... on InputNumeric {\n        min\n        max\n        step\n      }\n      ... on SelectPicker {\n        options: options {\n          __typename\n          label {\n            __typename\n            ...I18NStringFragment\n          }\n          value\n        }\n      }\n      ... on Checkbox {\n        type\n      }\n      ... on Signature {\n        type\n      }\n      ... on DatePicker {\n        datePickerType\n      }\n      ... on ImagePicker {\n        sources\n        maxImages\n      }\n      ... on Barcode {\n        barcodeTypes\n      }\n      ... on StringArrayEditableValue {\n        values\n      }\n      ... on StringEditableValue {\n        stringValue: value\n      }\n      ... on BoolEditableValue {\n        boolValue: value\n      }\n      ... on FloatEditableValue {\n        floatValue: value\n      }\n    }\n  }\n}"

        /**
         * Every field is required. A missing value or a null list item throws NullPointerException
         * at the !! instead of producing a partially built fragment.
         */
        operator fun invoke(reader: ResponseReader): FormTemplateFragment = FormTemplateFragment(
                reader.readString(RESPONSE_FIELDS[0])!!,
                reader.readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
                reader.readList(RESPONSE_FIELDS[2]) {
                    // Each list element is read as an object, and the map after the list rejects
                    // any element that comes back null.
                    it.readObject {
                        Title(it)
                    }
                }!!.map { it!! },
                reader.readObject(RESPONSE_FIELDS[3]) {
                    Workspace(it)
                }!!,
                reader.readList(RESPONSE_FIELDS[4]) {
                    it.readObject {
                        Component(it)
                    }
                }!!.map { it!! })
    }

    /**
     * This compares the same five properties that hashCode combines, so equal fragments always
     * produce equal hashes.
     */
    override fun equals(other: Any?): Boolean {
    	if (this === other) return true
    	if (other is FormTemplateFragment) {
    	return this.__typename == other.__typename &&
    this.id == other.id &&
    this.title == other.title &&
    this.workspace == other.workspace &&
    this.components == other.components
    	} else {
    	return false
    	}
    }

    override fun hashCode(): Int {
    	// Each property is folded in as 31 * result + next, in declaration order. For example,
    	// hashes 1 and 2 combine to 31 * 1 + 2 = 33.
    	var result: Int = this.__typename.hashCode()
result = 31 * result + this.id.hashCode()
result = 31 * result + this.title.hashCode()
result = 31 * result + this.workspace.hashCode()
result = 31 * result + this.components.hashCode()
    	return result
    }

    data class Title(
        val __typename: String,
        val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // Fragment fields are written into the same object as __typename, matching how invoke
            // reads them back.
            fragments.marshaller().marshal(writer)
        }

        data class Fragments(
            val i18NStringFragment: I18NStringFragment
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                writer.writeFragment(i18NStringFragment.marshaller())
            }

            companion object {
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forFragment("__typename", "__typename", null))

                operator fun invoke(reader: ResponseReader): Fragments = reader.run {
                    // The fragment is mandatory here. A null result throws NullPointerException,
                    // so a title without I18NStringFragment data cannot be built.
                    val i18NStringFragment = readFragment<I18NStringFragment>(RESPONSE_FIELDS[0]) { reader ->
                        I18NStringFragment(reader)
                    }!!
                    Fragments(i18NStringFragment)
                }
            }

        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> =
                    arrayOf(ResponseField.forString("__typename", "__typename", null, false, null),
                            ResponseField.forString("__typename", "__typename", null, false, null))

            /**
             * Fragments reads from this same reader, so the I18NStringFragment fields come from
             * the title object itself rather than from a nested key.
             */
            operator fun invoke(reader: ResponseReader): Title = Title(
                    reader.readString(RESPONSE_FIELDS[0])!!,
                    Fragments(reader))
        }
    }

    data class Workspace(
        val __typename: String,
        /**
         * The NXRN of this instance
         */
        val nodeId: URI
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, nodeId)
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> =
                    arrayOf(ResponseField.forString("__typename", "__typename", null, false, null),
                            ResponseField.forCustomType("nodeId", "nodeId", null, false,
                                    CustomType.NXRN, null))

            operator fun invoke(reader: ResponseReader): Workspace = Workspace(
                    reader.readString(RESPONSE_FIELDS[0])!!,
                    reader.readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
            )
        }
    }

    data class Label(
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
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forFragment("__typename", "__typename", null))

                operator fun invoke(reader: ResponseReader): Fragments = reader.run {
                    val i18NStringFragment = readFragment<I18NStringFragment>(RESPONSE_FIELDS[0]) { reader ->
                        I18NStringFragment(reader)
                    }!!
                    Fragments(i18NStringFragment)
                }
            }

        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> =
                    arrayOf(ResponseField.forString("__typename", "__typename", null, false, null),
                            ResponseField.forString("__typename", "__typename", null, false, null))

            /**
             * Fragments reads from this same reader, so the I18NStringFragment fields come from
             * the label object itself rather than from a nested key.
             */
            operator fun invoke(reader: ResponseReader): Label = Label(
                    reader.readString(RESPONSE_FIELDS[0])!!,
                    Fragments(reader))
        }
    }
}
