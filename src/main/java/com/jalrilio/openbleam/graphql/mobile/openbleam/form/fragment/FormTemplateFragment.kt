/*
 * Turns a GraphQL FormTemplate fragment response into an immutable tree of Kotlin data classes and
 * writes that tree back, through the Apollo ResponseReader and ResponseWriter API. Parsing starts
 * at the companion invoke(reader) of FormTemplateFragment, which hands every nested object to the
 * nested class's own invoke; marshaller() walks the same tree back out. Most classes pair a
 * private RESPONSE_FIELDS array with those two methods, which look fields up there by position, so
 * array order, reads and writes must stay aligned. Component variants are nullable As* fragment
 * properties, set when the runtime __typename meets that fragment field's type condition.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseField.Companion.forBoolean
import com.apollographql.apollo.api.ResponseField.Companion.forEnum
import com.apollographql.apollo.api.ResponseField.Companion.forFragment
import com.apollographql.apollo.api.ResponseField.Companion.forInt
import com.apollographql.apollo.api.ResponseField.Companion.forList
import com.apollographql.apollo.api.ResponseField.Companion.forString
import com.apollographql.apollo.api.ResponseField.Condition.Companion.typeCondition
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.BarcodeType
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.ComponentType
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.CustomType
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.DatePickerType
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.ImagePickerSource
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.InputTextType
import java.net.URI

/**
 * Root result of the fragment: the template's typename, its id, the localized title entries, the
 * owning workspace and the ordered components. Instances normally come from the companion
 * invoke(reader), and marshaller() serializes them back with the same field slots.
 */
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
    /**
     * Builds a marshaller lazily: nothing is written until the returned ResponseFieldMarshaller is
     * handed a ResponseWriter. Fields are written with the same RESPONSE_FIELDS slots that invoke
     * reads, so the keys written match the keys invoke expects.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast is needed because writeCustom takes a CustomTypeField; slot 1 was built with
      // forCustomType and CustomType.NXRN, so the URI is converted by the scalar adapter the
      // Apollo client has for that type. Moving another entry into slot 1 would make this cast
      // throw ClassCastException at runtime.
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      // Each Title writes its own object into the list item writer; value?.forEach only guards the
      // lambda's nullable parameter, so an empty title list simply writes no items.
      writer.writeList(RESPONSE_FIELDS[2], title) { value, listItemWriter -> value?.forEach { it.marshaller().let { listItemWriter.writeObject(it) } } }
      // The workspace is a single nested object, so its marshaller goes through writeObject rather
      // than writeFragment, giving it its own key instead of merging its fields into this level.
      writer.writeObject(RESPONSE_FIELDS[3], workspace.marshaller())
      // Components are written with their own marshaller, which in turn emits whichever Image or
      // Editable variant is present; an item whose asImage and asEditable are both null writes
      // only its common fields.
      writer.writeList(RESPONSE_FIELDS[4], components) { value, listItemWriter -> value?.forEach { it.marshaller().let { listItemWriter.writeObject(it) } } }
    }

    companion object {
        /**
         * Slot order is the contract with invoke and marshaller: 0 __typename, 1 id, 2 title, 3
         * workspace, 4 components. All five are marked non-optional (fourth argument false), which
         * is why invoke applies !! to every read.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> =
                arrayOf(ResponseField.forString("__typename", "__typename", null, false, null),
                        ResponseField.forCustomType("id", "id", null, false, CustomType.NXRN, null),
                        ResponseField.forList("title", "title", null, false, null),
                        ResponseField.forObject("workspace", "workspace", null, false,
                                null), ResponseField.forList("components", "components", null,
                false, null))

        /**
         * GraphQL text of the fragment this file parses; it spreads I18NStringFragment, so any
         * query sending it must also carry that fragment's definition. The aliases stringValue,
         * boolValue and floatValue let three fields all named value coexist in one selection, and
         * they are the response names used by the matching RESPONSE_FIELDS entries of the value
         * classes below.
         */
        val FRAGMENT_DEFINITION: String = "fragment FormTemplateFragment on FormTemplate {\n  __typename\n  id\n  title {\n    __typename\n    ...I18NStringFragment\n  }\n  workspace {\n    __typename\n    nodeId\n  }\n  components {\n    __typename\n    type\n    label {\n      __typename\n      ...I18NStringFragment\n    }\n    order\n    ... on Image {\n      urls\n    }\n    ... on Editable {\n      __typename\n      mandatory\n      readOnly\n      name\n      ... on InputText {\n        inputTextType\n      }\n      ... on InputNumeric {\n        min\n        max\n        step\n      }\n      ... on SelectPicker {\n        options: options {\n          __typename\n          label {\n            __typename\n            ...I18NStringFragment\n          }\n          value\n        }\n      }\n      ... on Checkbox {\n        type\n      }\n      ... on Signature {\n        type\n      }\n      ... on DatePicker {\n        datePickerType\n      }\n      ... on ImagePicker {\n        sources\n        maxImages\n      }\n      ... on Barcode {\n        barcodeTypes\n      }\n      ... on StringArrayEditableValue {\n        values\n      }\n      ... on StringEditableValue {\n        stringValue: value\n      }\n      ... on BoolEditableValue {\n        boolValue: value\n      }\n      ... on FloatEditableValue {\n        floatValue: value\n      }\n    }\n  }\n}"

        /**
         * Parses one FormTemplate object. Every !! turns a missing or null required value into a
         * NullPointerException, so a partial response fails here rather than producing a
         * half-filled object. Titles and components go through map { it!! } to turn List<T?> into
         * List<T>; for example a components array of [component, null] throws instead of yielding
         * one item.
         */
        operator fun invoke(reader: ResponseReader): FormTemplateFragment = FormTemplateFragment(
                reader.readString(RESPONSE_FIELDS[0])!!,
                reader.readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
                reader.readList(RESPONSE_FIELDS[2]) {
                    // Each list element is itself an object, so the element reader opens it with
                    // readObject and passes the nested reader to Title's invoke.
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
     * Compares the same five properties a data class would compare, with a reference check first
     * as a shortcut; lists compare element by element, so two fragments are equal only if their
     * titles and components match in the same order.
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

    /**
     * Combines the five property hashes with the multiply-by-31 scheme in property order,
     * consistent with equals. Worked example: if every property hashed to 1, result goes 1, then
     * 31*1+1 = 32, then 993, 30784 and 954305; larger values wrap around in Int arithmetic.
     */
    override fun hashCode(): Int {
    	var result: Int = this.__typename.hashCode()
result = 31 * result + this.id.hashCode()
result = 31 * result + this.title.hashCode()
result = 31 * result + this.workspace.hashCode()
result = 31 * result + this.components.hashCode()
    	return result
    }

    /**
     * One localized title entry: its typename plus the I18NStringFragment fields read from the
     * same JSON object.
     */
    data class Title(
        val __typename: String,
        val fragments: Fragments
    ) {
        /**
         * Writes __typename and then lets Fragments write the I18NStringFragment fields into the
         * same writer, so the title object's keys sit at one level, matching how invoke reads
         * them.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            fragments.marshaller().marshal(writer)
        }

        /**
         * Holds the spread I18NStringFragment. It is read and written against the parent Title's
         * reader and writer rather than a nested object, because a fragment spread adds fields to
         * the enclosing object.
         */
        data class Fragments(
            val i18NStringFragment: I18NStringFragment
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                writer.writeFragment(i18NStringFragment.marshaller())
            }

            companion object {
                /**
                 * Conditions are null here, so this fragment field has no type condition and is
                 * read for every title regardless of its __typename.
                 */
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forFragment("__typename", "__typename", null))

                /**
                 * Reads I18NStringFragment from the reader it is given, which is the Title's own
                 * reader; the !! makes the spread mandatory, so a null result from readFragment
                 * raises a NullPointerException.
                 */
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
             * Reads __typename and then passes the same reader, not a nested one, to Fragments,
             * because the I18NStringFragment fields live on the title object itself.
             */
            operator fun invoke(reader: ResponseReader): Title = Title(
                    reader.readString(RESPONSE_FIELDS[0])!!,
                    Fragments(reader))
        }
    }

    /**
     * Reference to the form's workspace, carrying only its typename and node id.
     */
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

            /**
             * nodeId goes through the NXRN custom scalar adapter and must be present; a null value
             * stops parsing with a NullPointerException at the !!.
             */
            operator fun invoke(reader: ResponseReader): Workspace = Workspace(
                    reader.readString(RESPONSE_FIELDS[0])!!,
                    reader.readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
            )
        }
    }

    /**
     * Localized label entry of the Image variant (AsImage.label); same shape as Title, with its
     * own Fragments wrapper around I18NStringFragment.
     */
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

                /**
                 * Runs with the reader as receiver so readFragment resolves against the label's
                 * reader; the block's last expression, the new Fragments, is the result.
                 */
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

            operator fun invoke(reader: ResponseReader): Label = Label(
                    reader.readString(RESPONSE_FIELDS[0])!!,
                    Fragments(reader))
        }
    }

  /**
   * Image variant of a component, filled when the component's __typename is Image. It repeats the
   * common component fields type, label and order because the fragment is read from the same
   * object as Component, and adds the list of image urls.
   */
  data class AsImage(
    val __typename: String,
    val type: ComponentType,
    val label: List<Label>,
    val order: Int,
    val urls: List<String>
  ) {
    /**
     * Write order follows RESPONSE_FIELDS slots 0 to 4; labels go out as nested objects while urls
     * are plain strings.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The enum is written back as its rawValue string through a plain writeString, mirroring
      // invoke, which reads a string and converts it with ComponentType.safeValueOf.
      writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
      writer.writeList(RESPONSE_FIELDS[2], label) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
      writer.writeInt(RESPONSE_FIELDS[3], order)
      // urls holds plain strings, so items are written directly with writeString rather than
      // through a nested marshaller.
      writer.writeList(RESPONSE_FIELDS[4], urls) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeString(value)
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forList("label", "label", null, false, null),
        ResponseField.forInt("order", "order", null, false, null),
        ResponseField.forList("urls", "urls", null, false, null)
      )

      /**
       * Reads the image fields from the component object; the common fields are read again here
       * even though Component's invoke reads them too, so AsImage carries its own copy of them.
       */
      operator fun invoke(reader: ResponseReader): AsImage {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The raw type string must be present (!!) before it is handed to
        // ComponentType.safeValueOf; what that method returns for an unexpected string is decided
        // in ComponentType.
        val type = reader.readString(RESPONSE_FIELDS[1])!!.let { ComponentType.safeValueOf(it) }
        // Each label element is parsed by the local Label class; the final map drops the nullable
        // element type and throws on a null entry.
        val label = reader.readList<Label>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<Label> { reader ->
            Label(reader)
          }
        }!!.map { internalItemToItemL0 ->
          internalItemToItemL0!!
        }
        val order = reader.readInt(RESPONSE_FIELDS[3])!!
        // Each url must be a non-null string: the element reader's !! throws on a null item, and
        // the outer !! throws if the urls list itself is absent.
        val urls = reader.readList<String>(RESPONSE_FIELDS[4]) { reader ->
          reader.readString()!!
        }!!.map { internalItemToItemL0 ->
          internalItemToItemL0!!
        }
        return AsImage(
          __typename = __typename,
          type = type,
          label = label,
          order = order,
          urls = urls
        )
      }
    }
  }

  /**
   * Label entry for the InputText variant (AsInputText.label); like the other numbered Label
   * classes, it pairs a __typename with an I18NStringFragment read from the same object.
   */
  data class Label1(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(i18NStringFragment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * Reads the I18NStringFragment into a local and applies !! only when constructing, so a
         * missing spread still fails here with a NullPointerException.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          val fragment = reader.readFragment<I18NStringFragment>(RESPONSE_FIELDS[0]) { reader ->
            I18NStringFragment(reader)
          }
          return Fragments(i18NStringFragment = fragment!!)
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Reads __typename first, then lets Fragments.invoke read the I18N fields from this same
       * reader.
       */
      operator fun invoke(reader: ResponseReader): Label1 {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)
        return Label1(
          __typename = __typename,
          fragments = fragments
        )
      }
    }
  }

  /**
   * InputText variant: the common component fields, the editable fields mandatory, readOnly and
   * name, and the inputTextType enum.
   */
  data class AsInputText(
    val __typename: String,
    val type: ComponentType,
    val label: List<Label1>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String,
    val inputTextType: InputTextType
  ) {
    /**
     * Writes slots 0 to 7 in order; the two enum fields, type and inputTextType, are written as
     * their rawValue strings.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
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
      writer.writeString(RESPONSE_FIELDS[7], inputTextType.rawValue)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forList("label", "label", null, false, null),
        ResponseField.forInt("order", "order", null, false, null),
        ResponseField.forBoolean("mandatory", "mandatory", null, false, null),
        ResponseField.forBoolean("readOnly", "readOnly", null, false, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forEnum("inputTextType", "inputTextType", null, false, null)
      )

      /**
       * Every field here is required: strings, booleans and the order Int all pass through !!, so
       * one missing value aborts parsing of the whole component. Both enums are read as strings
       * and converted with their own safeValueOf functions, ComponentType and InputTextType.
       */
      operator fun invoke(reader: ResponseReader): AsInputText {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val type = reader.readString(RESPONSE_FIELDS[1])!!.let { ComponentType.safeValueOf(it) }
        val label = reader.readList<Label1>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<Label1> { reader ->
            Label1(reader)
          }
        }!!.map { internalItemToItemL0 ->
          internalItemToItemL0!!
        }
        val order = reader.readInt(RESPONSE_FIELDS[3])!!
        val mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!
        val readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!
        val name = reader.readString(RESPONSE_FIELDS[6])!!
        val inputTextType = reader.readString(RESPONSE_FIELDS[7])!!.let { InputTextType.safeValueOf(it) }
        return AsInputText(
          __typename = __typename,
          type = type,
          label = label,
          order = order,
          mandatory = mandatory,
          readOnly = readOnly,
          name = name,
          inputTextType = inputTextType
        )
      }
    }
  }

    /**
     * Label entry for the InputNumeric variant (AsInputNumeric.label).
     */
    data class Label2(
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

            /**
             * reader.run hands the same reader to Fragments.invoke as this, so the I18N fields are
             * read from the label object itself rather than from a nested one.
             */
            operator fun invoke(reader: ResponseReader): Label2 {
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
     * InputNumeric variant: the editable fields plus the numeric bounds min, max and step, each of
     * which may be absent and is kept as a nullable Double.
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
            // The nullable bound is passed to writeDouble as it is, so an absent min stays null on
            // output instead of being defaulted; max and step below behave the same.
            writer.writeDouble(RESPONSE_FIELDS[7], min)
            writer.writeDouble(RESPONSE_FIELDS[8], max)
            writer.writeDouble(RESPONSE_FIELDS[9], step)
        }

        companion object {
            /**
             * Slots 7 to 9 are marked optional (fourth argument true), matching the nullable min,
             * max and step properties; the seven slots before them are required.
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

            /**
             * Required fields are read with !!; the three bounds are read without it so that a
             * missing or null value stays null.
             */
            operator fun invoke(reader: ResponseReader): AsInputNumeric {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val type = reader.readString(RESPONSE_FIELDS[1])!!.let {
                    ComponentType.safeValueOf(it)
                }
                val label = reader.readList(RESPONSE_FIELDS[2]) { reader ->
                    val obj = reader.readObject<Label2> {
                        Label2.invoke(it)
                    }

                    obj
                }!!.map { it!! }
                val order = reader.readInt(RESPONSE_FIELDS[3])!!.toInt()
                val mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!
                val readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!
                val name = reader.readString(RESPONSE_FIELDS[6])!!
                // No default is applied: a response without min yields min = null, leaving the
                // unbounded case to whoever reads the property.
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
     * Label entry for the SelectPicker variant (AsSelectPicker.label).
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

  /**
   * Label entry for one choice of a SelectPicker (Option.label). Its Fragments class is declared
   * after the companion, which does not change how it is resolved.
   */
  data class Label4(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Label4 {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Fragments(reader) resolves to the companion invoke of the nested Fragments class,
        // reading from the same reader.
        val fragments = Fragments(reader)
        return Label4(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    /**
     * Wraps the I18NStringFragment of an option label; read and written like the other label
     * Fragments classes.
     */
    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    ) {
      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          val i18NStringFragment =
              reader.readFragment<I18NStringFragment>(RESPONSE_FIELDS[0]) { reader_ ->
            I18NStringFragment.invoke(reader_)
          }!!
          return Fragments(
            i18NStringFragment = i18NStringFragment
          )
        }
      }

      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(i18NStringFragment.marshaller())
      }
    }
  }

  /**
   * One selectable choice of a SelectPicker: its localized labels and its value string.
   */
  data class Option(
    val __typename: String,
    val label: List<Label4>,
    val value: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The lambda parameter value (the label list) shadows the property value inside the block,
      // which is why items are named value_; the option's own value is written afterwards, outside
      // the lambda, from the property.
      writer.writeList(RESPONSE_FIELDS[1], label) { value, listItemWriter ->
        value?.forEach { value_ ->
          listItemWriter.writeObject(value_.marshaller())
        }
      }
      writer.writeString(RESPONSE_FIELDS[2], value)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("label", "label", null, false, null),
        ResponseField.forString("value", "value", null, false, null)
      )

      /**
       * Reads typename, the label list and the required value string; a null value fails at the
       * !!.
       */
      operator fun invoke(reader: ResponseReader): Option {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val label = reader.readList<Label4>(RESPONSE_FIELDS[1]) { reader_ ->
          reader_.readObject<Label4> { reader__ ->
            Label4(reader__)
          }
        }!!.map { it!! }
        val value = reader.readString(RESPONSE_FIELDS[2])!!
        return Option(
          __typename = __typename,
          label = label,
          value = value
        )
      }
    }
  }

  /**
   * SelectPicker variant: the editable fields plus the list of Option choices, selected in the
   * query as options: options.
   */
  data class AsSelectPicker(
    val __typename: String,
    val type: ComponentType,
    val label: List<Label3>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String,
    val options: List<Option>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
      writer.writeList(RESPONSE_FIELDS[2], label) { value, listItemWriter ->
        value?.forEach { value_ ->
          listItemWriter.writeObject(value_.marshaller())
        }
      }
      writer.writeInt(RESPONSE_FIELDS[3], order)
      writer.writeBoolean(RESPONSE_FIELDS[4], mandatory)
      writer.writeBoolean(RESPONSE_FIELDS[5], readOnly)
      writer.writeString(RESPONSE_FIELDS[6], name)
      // Each option is written as a nested object through its own marshaller, which writes its
      // labels in turn.
      writer.writeList(RESPONSE_FIELDS[7], options) { value, listItemWriter ->
        value?.forEach { value_ ->
          listItemWriter.writeObject(value_.marshaller())
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forList("label", "label", null, false, null),
        ResponseField.forInt("order", "order", null, false, null),
        ResponseField.forBoolean("mandatory", "mandatory", null, false, null),
        ResponseField.forBoolean("readOnly", "readOnly", null, false, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forList("options", "options", null, false, null)
      )

      /**
       * The type string is read and converted in one expression; the options list must be present
       * and contain no null entries.
       */
      operator fun invoke(reader: ResponseReader): AsSelectPicker {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val type = ComponentType.safeValueOf(reader.readString(RESPONSE_FIELDS[1])!!)
        val label = reader.readList<Label3>(RESPONSE_FIELDS[2]) { reader_ ->
          reader_.readObject<Label3> { reader__ ->
            Label3(reader__)
          }
        }!!.map { it!! }
        val order = reader.readInt(RESPONSE_FIELDS[3])!!
        val mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!
        val readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!
        val name = reader.readString(RESPONSE_FIELDS[6])!!
        // Options are parsed in response order, and that order is kept in the resulting list.
        val options = reader.readList<Option>(RESPONSE_FIELDS[7]) { reader_ ->
          reader_.readObject<Option> { reader__ ->
            Option(reader__)
          }
        }!!.map { it!! }
        return AsSelectPicker(
          __typename = __typename,
          type = type,
          label = label,
          order = order,
          mandatory = mandatory,
          readOnly = readOnly,
          name = name,
          options = options
        )
      }
    }
  }

  /**
   * Label entry for the Checkbox variant (AsCheckbox.label).
   */
  data class Label5(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Label5 {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        return Label5(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    ) {
      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          val i18NStringFragment =
              reader.readFragment<I18NStringFragment>(RESPONSE_FIELDS[0]) { reader_ ->
            I18NStringFragment.invoke(reader_)
          }!!
          return Fragments(
            i18NStringFragment = i18NStringFragment
          )
        }
      }

      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(i18NStringFragment.marshaller())
      }
    }
  }

  /**
   * Checkbox variant: only the common editable fields. A boolean value for a checkbox is read by
   * AsBoolEditableValue, whose fragment slot in AsEditable is conditioned on Checkbox.
   */
  data class AsCheckbox(
    /**
     * The name of the current Object type at runtime.
     */
    val __typename: String,
    val type: ComponentType,
    val label: List<Label5>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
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
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forList("label", "label", null, false, null),
        ResponseField.forInt("order", "order", null, false, null),
        ResponseField.forBoolean("mandatory", "mandatory", null, false, null),
        ResponseField.forBoolean("readOnly", "readOnly", null, false, null),
        ResponseField.forString("name", "name", null, false, null)
      )

      /**
       * Builds the object directly from the reads; Kotlin evaluates named arguments in the order
       * they are written, so the reads still run from slot 0 to slot 6.
       */
      operator fun invoke(reader: ResponseReader): AsCheckbox {
        return AsCheckbox(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          type = reader.readString(RESPONSE_FIELDS[1])!!.let { ComponentType.safeValueOf(it) },
          label = reader.readList<Label5>(RESPONSE_FIELDS[2]) { reader ->
            reader.readObject<Label5> {
            // This reader parameter shadows the outer list-item reader and is the reader for the
            // single label object being parsed.
            reader -> Label5.invoke(reader)
            }
          }!!.map { it!! },
          order = reader.readInt(RESPONSE_FIELDS[3])!!,
          mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!,
          readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!,
          name = reader.readString(RESPONSE_FIELDS[6])!!
        )
      }
    }
  }

  /**
   * Label entry for the Signature variant (AsSignature.label).
   */
  data class Label6(
    /**
     * The name of the current Object type at runtime.
     */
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
        private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * Builds Fragments inline; the !! applies to readFragment's result, so a missing I18N
         * spread fails before the constructor runs.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          return Fragments(
            i18NStringFragment = reader.readFragment<I18NStringFragment>(RESPONSE_FIELDS[0]) {
            reader ->
              I18NStringFragment.invoke(reader)
            }!!
          )
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Label6 {
        return Label6(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          fragments = Fragments(reader)
        )
      }
    }
  }

  /**
   * Signature variant: the common editable fields, without extra fields of its own.
   */
  data class AsSignature(
    /**
     * The name of the current Object type at runtime.
     */
    val __typename: String,
    val type: ComponentType,
    val label: List<Label6>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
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
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forList("label", "label", null, false, null),
        ResponseField.forInt("order", "order", null, false, null),
        ResponseField.forBoolean("mandatory", "mandatory", null, false, null),
        ResponseField.forBoolean("readOnly", "readOnly", null, false, null),
        ResponseField.forString("name", "name", null, false, null)
      )

      /**
       * Same reading scheme as AsCheckbox: required fields with !!, type converted through
       * ComponentType.safeValueOf, labels parsed into Label6.
       */
      operator fun invoke(reader: ResponseReader): AsSignature {
        return AsSignature(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          type = reader.readString(RESPONSE_FIELDS[1])!!.let { ComponentType.safeValueOf(it) },
          label = reader.readList<Label6>(RESPONSE_FIELDS[2]) { reader ->
            reader.readObject<Label6> {
            reader -> Label6.invoke(reader)
            }
          }!!.map { it!! },
          order = reader.readInt(RESPONSE_FIELDS[3])!!,
          mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!,
          readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!,
          name = reader.readString(RESPONSE_FIELDS[6])!!
        )
      }
    }
  }

  /**
   * Wraps a StaticImageComponentFragment spread together with the object's __typename, in the same
   * typename-plus-Fragments shape as the label classes.
   */
  data class AsStaticImage(
    val __typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val staticImageComponentFragment: StaticImageComponentFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(this.staticImageComponentFragment.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * Reads StaticImageComponentFragment from this object's own reader with no type condition;
         * a null result throws at the !!.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          return Fragments(
            staticImageComponentFragment = reader.readFragment(RESPONSE_FIELDS[0]) { reader ->
                StaticImageComponentFragment(reader)
            }!!
          )
        }
      }
    }

    /**
     * Writes the typename, then merges the static image fragment's fields into the same writer.
     */
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsStaticImage {
        return AsStaticImage(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          fragments = Fragments(reader)
        )
      }
    }
  }

  /**
   * Label entry for the DatePicker variant (AsDatePicker.label).
   */
  data class Label7(
    val __typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(this.i18NStringFragment.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          return Fragments(
            i18NStringFragment = reader.readFragment(RESPONSE_FIELDS[0]) { reader ->
                I18NStringFragment(reader)
            }!!
          )
        }
      }
    }

    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Label7 {
        return Label7(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          fragments = Fragments(reader)
        )
      }
    }
  }

  /**
   * DatePicker variant: the common editable fields plus the datePickerType enum.
   */
  data class AsDatePicker(
    val __typename: String,
    val type: ComponentType,
    val label: List<Label7>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String,
    val datePickerType: DatePickerType
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
        writer.writeList(RESPONSE_FIELDS[2], label) { value, listItemWriter ->
          value?.forEach { item -> listItemWriter.writeObject(item.marshaller()) }
        }
        writer.writeInt(RESPONSE_FIELDS[3], order)
        writer.writeBoolean(RESPONSE_FIELDS[4], mandatory)
        writer.writeBoolean(RESPONSE_FIELDS[5], readOnly)
        writer.writeString(RESPONSE_FIELDS[6], name)
        // datePickerType goes out as its rawValue string and is read back in invoke through
        // DatePickerType.safeValueOf.
        writer.writeString(RESPONSE_FIELDS[7], datePickerType.rawValue)
      }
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
        ResponseField.forEnum("datePickerType", "datePickerType", null, false, null)
      )

      /**
       * All eight fields are required here; the label list uses Label7 and datePickerType is read
       * from slot 7 as a string before conversion.
       */
      operator fun invoke(reader: ResponseReader): AsDatePicker {
        return AsDatePicker(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          type = reader.readString(RESPONSE_FIELDS[1])!!.let { ComponentType.safeValueOf(it) },
          label = reader.readList(RESPONSE_FIELDS[2]) { reader ->
              reader.readObject<Label7> { reader ->
                  Label7(reader)
              }
          }!!.map { it!! },
          order = reader.readInt(RESPONSE_FIELDS[3])!!,
          mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!,
          readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!,
          name = reader.readString(RESPONSE_FIELDS[6])!!,
          datePickerType = reader.readString(RESPONSE_FIELDS[7])!!.let { DatePickerType.safeValueOf(it) }
        )
      }
    }
  }

  /**
   * Label entry for the ImagePicker variant (AsImagePicker.label).
   */
  data class Label8(
    val __typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
          writer.writeFragment(this.i18NStringFragment.marshaller())
        }
      }

      companion object {
        private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          return Fragments(
            i18NStringFragment = reader.readFragment(RESPONSE_FIELDS[0]) { reader ->
                I18NStringFragment(reader)
            }!!
          )
        }
      }
    }

    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Label8 {
        return Label8(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          fragments = Fragments(reader)
        )
      }
    }
  }

  /**
   * ImagePicker corresponds to the component where you can take pictures.
   */
  data class AsImagePicker(
    val __typename: String,
    val type: ComponentType,
    val label: List<Label8>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String,
    /**
     * Sources correspond to the ways to select or add an image.
     */
    val sources: List<ImagePickerSource>,
    /**
     * Maximum number of images that the picker can contain.
     */
    val maxImages: Int?
  ) {
    /**
     * Writes slots 0 to 8 in order; the ResponseWriter type spelled out on the lambda parameter
     * has no effect on behaviour.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
      writer.writeList(RESPONSE_FIELDS[2], label) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeObject(it.marshaller()) }
      }
      writer.writeInt(RESPONSE_FIELDS[3], order)
      writer.writeBoolean(RESPONSE_FIELDS[4], mandatory)
      writer.writeBoolean(RESPONSE_FIELDS[5], readOnly)
      writer.writeString(RESPONSE_FIELDS[6], name)
      // Each source enum is written as its rawValue string, the inverse of the safeValueOf
      // conversion in invoke.
      writer.writeList(RESPONSE_FIELDS[7], sources) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeString(it.rawValue) }
      }
      // maxImages is nullable and passed to writeInt unchanged, so an absent limit stays null.
      writer.writeInt(RESPONSE_FIELDS[8], maxImages)
    }

    companion object {
      /**
       * Reads __typename into a local first, then the remaining fields while building the object.
       * The sources list must be present and contain no nulls after conversion; maxImages is read
       * without !! because slot 8 is optional.
       */
      operator fun invoke(reader: ResponseReader): AsImagePicker {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        return AsImagePicker(
          __typename = __typename,
          type = reader.readString(RESPONSE_FIELDS[1])!!.let { ComponentType.safeValueOf(it) },
          label = reader.readList<Label8>(RESPONSE_FIELDS[2]) { listItemReader ->
            listItemReader.readObject<Label8> { objectReader -> Label8(objectReader) }
          }!!.map { it!! },
          order = reader.readInt(RESPONSE_FIELDS[3])!!,
          mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!,
          readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!,
          name = reader.readString(RESPONSE_FIELDS[6])!!,
          sources = reader.readList<ImagePickerSource>(RESPONSE_FIELDS[7]) { listItemReader ->
            ImagePickerSource.safeValueOf(listItemReader.readString())
          }!!.map { it!! },
          maxImages = reader.readInt(RESPONSE_FIELDS[8])
        )
      }

      /**
       * Declared after invoke, but as a companion property it is initialized when the companion
       * is, before invoke can run, so the declaration order does not matter.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forList("label", "label", null, false, null),
        ResponseField.forInt("order", "order", null, false, null),
        ResponseField.forBoolean("mandatory", "mandatory", null, false, null),
        ResponseField.forBoolean("readOnly", "readOnly", null, false, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forList("sources", "sources", null, false, null),
        ResponseField.forInt("maxImages", "maxImages", null, true, null)
      )
    }
  }

  /**
   * Label entry for the Barcode variant (AsBarcode.label).
   */
  data class Label9(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
        writer.writeFragment(i18NStringFragment.marshaller())
      }

      companion object {
        operator fun invoke(reader: ResponseReader): Fragments {
          return Fragments(
            i18NStringFragment = reader.readFragment<I18NStringFragment>(RESPONSE_FIELDS[0]) { fragmentReader ->
              I18NStringFragment(fragmentReader)
            }!!)
        }

        /**
         * Placed after invoke in the companion; it is still initialized before any call to invoke
         * can use it.
         */
        private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )
      }
    }

    companion object {
      operator fun invoke(reader: ResponseReader): Label9 {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        return Label9(
          __typename = __typename,
          fragments = Fragments(reader)
        )
      }

      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null))
    }
  }

  /**
   * Barcode is the component where you enter the barcode/QRCode.
   */
  data class AsBarcode(
    val __typename: String,
    val type: ComponentType,
    val label: List<Label9>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String,
    /**
     * Barcode types to handle.
     */
    val barcodeTypes: List<BarcodeType>
  ) {
    /**
     * Writes slots 0 to 7; barcodeTypes is written element by element as rawValue strings.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer: ResponseWriter ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
      writer.writeList(RESPONSE_FIELDS[2], label) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeObject(it.marshaller()) }
      }
      writer.writeInt(RESPONSE_FIELDS[3], order)
      writer.writeBoolean(RESPONSE_FIELDS[4], mandatory)
      writer.writeBoolean(RESPONSE_FIELDS[5], readOnly)
      writer.writeString(RESPONSE_FIELDS[6], name)
      writer.writeList(RESPONSE_FIELDS[7], barcodeTypes) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeString(it.rawValue) }
      }
    }

    companion object {
      /**
       * Parses the common editable fields and converts each barcode type string with
       * BarcodeType.safeValueOf; the list and its elements must be non-null.
       */
      operator fun invoke(reader: ResponseReader): AsBarcode {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        return AsBarcode(
          __typename = __typename,
          type = reader.readString(RESPONSE_FIELDS[1])!!.let { ComponentType.safeValueOf(it) },
          label = reader.readList<Label9>(RESPONSE_FIELDS[2]) { listItemReader ->
            listItemReader.readObject<Label9> { objectReader -> Label9(objectReader) }
          }!!.map { it!! },
          order = reader.readInt(RESPONSE_FIELDS[3])!!,
          mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!,
          readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!,
          name = reader.readString(RESPONSE_FIELDS[6])!!,
          barcodeTypes = reader.readList<BarcodeType>(RESPONSE_FIELDS[7]) { listItemReader ->
            BarcodeType.safeValueOf(listItemReader.readString())
          }!!.map { it!! }
        )
      }

      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forList("label", "label", null, false, null),
        ResponseField.forInt("order", "order", null, false, null),
        ResponseField.forBoolean("mandatory", "mandatory", null, false, null),
        ResponseField.forBoolean("readOnly", "readOnly", null, false, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forList("barcodeTypes", "barcodeTypes", null, false, null)
      )
    }
  }

    /**
     * Label entry for the StringArrayEditableValue variant (AsStringArrayEditableValue.label).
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

            /**
             * Reads the label's typename, then passes the same reader to Fragments.invoke for the
             * I18N spread.
             */
            operator fun invoke(reader: ResponseReader): Label10 {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val fragments = Fragments.invoke(reader)
                return Label10(
                    __typename = __typename,
                    fragments = fragments
                )
            }
        }
    }

    /**
     * String-array value of an editable component: the common editable fields plus values, a
     * nullable list of strings.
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
                // values may be null; the value?.forEach guard means a null list writes no items.
                writer.writeList(RESPONSE_FIELDS[7], values) { value, listItemWriter ->
                    value?.forEach { value ->
                        listItemWriter.writeString(value)
                    }
                }
            }
        }

        companion object {
            /**
             * Slot 7 is the one optional entry in this array (fourth argument true), matching the
             * nullable values property.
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
                val type = ComponentType.safeValueOf(reader.readString(RESPONSE_FIELDS[1])!!)
                val label = reader.readList<Label10>(RESPONSE_FIELDS[2]) { reader ->
                    reader.readObject<Label10> { reader ->
                        Label10.invoke(reader)
                    }
                }!!.map { it!! }
                val order = reader.readInt(RESPONSE_FIELDS[3])!!
                val mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!
                val readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!
                val name = reader.readString(RESPONSE_FIELDS[6])!!
                // Unlike the label read, this uses ?.map: a missing values list becomes null
                // instead of throwing, while a null inside a present list still throws at the
                // element !!; for example ["a", null] fails, but no list at all yields values =
                // null.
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
     * Label entry for the StringEditableValue variant (AsStringEditableValue.label).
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

            /**
             * Reads the typename, then the I18N spread from the same reader through
             * Fragments.invoke.
             */
            operator fun invoke(reader: ResponseReader): Label11 {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val fragments = Fragments.invoke(reader)
                return Label11(
                    __typename = __typename,
                    fragments = fragments
                )
            }
        }
    }

  /**
   * String value of an editable component, read under the GraphQL alias stringValue for the field
   * value.
   */
  data class AsStringEditableValue(
    val __typename: String,
    /**
     * Type of the component
     */
    val type: ComponentType,
    /**
     * Localized labels describing the component
     */
    val label: List<Label11>,
    /**
     * Component value position relative to its siblings
     */
    val order: Int,
    /**
     * Tells if the component value must be filled or not
     */
    val mandatory: Boolean,
    /**
     * Tells if the component value must be editable by the user or not
     */
    val readOnly: Boolean,
    /**
     * Component value name
     */
    val name: String,
    /**
     * Value filled by the user, null if not filled
     */
    val stringValue: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this.type.rawValue)
      writer.writeList(RESPONSE_FIELDS[2], this.label) { value, listItemWriter ->
        value?.forEach { item -> listItemWriter.writeObject(item.marshaller()) }
      }
      writer.writeInt(RESPONSE_FIELDS[3], this.order)
      writer.writeBoolean(RESPONSE_FIELDS[4], this.mandatory)
      writer.writeBoolean(RESPONSE_FIELDS[5], this.readOnly)
      writer.writeString(RESPONSE_FIELDS[6], this.name)
      // stringValue is nullable and written under slot 7, whose response name is the alias
      // stringValue.
      writer.writeString(RESPONSE_FIELDS[7], this.stringValue)
    }

    companion object {
      /**
       * Slot 7 pairs response name stringValue with field name value, so the reader looks up the
       * aliased key the query defines; changing the alias in FRAGMENT_DEFINITION without changing
       * this entry would make the value read as absent.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forList("label", "label", null, false, null),
        ResponseField.forInt("order", "order", null, false, null),
        ResponseField.forBoolean("mandatory", "mandatory", null, false, null),
        ResponseField.forBoolean("readOnly", "readOnly", null, false, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forString("stringValue", "value", null, true, null)
      )

      /**
       * Reads the common fields as required and stringValue as optional, so an unfilled value
       * becomes null.
       */
      operator fun invoke(reader: ResponseReader): AsStringEditableValue = AsStringEditableValue(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        type = ComponentType.safeValueOf(reader.readString(RESPONSE_FIELDS[1])!!),
        label = reader.readList<Label11>(RESPONSE_FIELDS[2]) { listItemReader ->
          listItemReader.readObject<Label11> { objectReader -> Label11(objectReader) }
        }!!.map { it!! },
        order = reader.readInt(RESPONSE_FIELDS[3])!!,
        mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!,
        readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!,
        name = reader.readString(RESPONSE_FIELDS[6])!!,
        stringValue = reader.readString(RESPONSE_FIELDS[7])
      )
    }
  }

  /**
   * Boolean value of an editable component, read under the alias boolValue.
   */
  data class AsBoolEditableValue(
    val __typename: String,
    /**
     * Type of the component
     */
    val type: ComponentType,
    /**
     * Localized labels describing the component
     */
    val label: List<Label12>,
    /**
     * Component value position relative to its siblings
     */
    val order: Int,
    /**
     * Tells if the component value must be filled or not
     */
    val mandatory: Boolean,
    /**
     * Tells if the component value must be editable by the user or not
     */
    val readOnly: Boolean,
    /**
     * Component value name
     */
    val name: String,
    /**
     * Value filled by the user, null if not filled
     */
    val boolValue: Boolean?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this.type.rawValue)
      writer.writeList(RESPONSE_FIELDS[2], this.label) { value, listItemWriter ->
        value?.forEach { item -> listItemWriter.writeObject(item.marshaller()) }
      }
      writer.writeInt(RESPONSE_FIELDS[3], this.order)
      writer.writeBoolean(RESPONSE_FIELDS[4], this.mandatory)
      writer.writeBoolean(RESPONSE_FIELDS[5], this.readOnly)
      writer.writeString(RESPONSE_FIELDS[6], this.name)
      // boolValue is passed to writeBoolean as is, so null stays null.
      writer.writeBoolean(RESPONSE_FIELDS[7], this.boolValue)
    }

    companion object {
      /**
       * Slot 7 maps response name boolValue to GraphQL field value and is optional, matching the
       * nullable boolValue.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forList("label", "label", null, false, null),
        ResponseField.forInt("order", "order", null, false, null),
        ResponseField.forBoolean("mandatory", "mandatory", null, false, null),
        ResponseField.forBoolean("readOnly", "readOnly", null, false, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forBoolean("boolValue", "value", null, true, null)
      )

      /**
       * Labels are parsed with the top-level Label12 class; boolValue is read without !! so an
       * unset value is null.
       */
      operator fun invoke(reader: ResponseReader): AsBoolEditableValue = AsBoolEditableValue(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        type = ComponentType.safeValueOf(reader.readString(RESPONSE_FIELDS[1])!!),
        label = reader.readList<Label12>(RESPONSE_FIELDS[2]) { listItemReader ->
          listItemReader.readObject<Label12> { objectReader -> Label12(objectReader) }
        }!!.map { it!! },
        order = reader.readInt(RESPONSE_FIELDS[3])!!,
        mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!,
        readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!,
        name = reader.readString(RESPONSE_FIELDS[6])!!,
        boolValue = reader.readBoolean(RESPONSE_FIELDS[7])
      )
    }
  }

  /**
   * Localized label of a boolean component value
   */
  data class Label12(
    val __typename: String,
    val fragments: Fragments
  ) {
    /**
     * Writes the label's typename, then merges the I18N fragment fields into the same writer.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this.__typename)
      this.fragments.marshaller().marshal(writer)
    }

    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(this.i18NStringFragment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          val i18NStringFragment = reader.readFragment<I18NStringFragment>(RESPONSE_FIELDS[0]) { fragmentReader ->
            I18NStringFragment(fragmentReader)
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

      /**
       * Expression-bodied invoke: typename first, then Fragments.invoke on the same reader.
       */
      operator fun invoke(reader: ResponseReader): Label12 = Label12(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )
    }
  }

    /**
     * Boolean value class read under the alias flagValue, with its own nested label class; its
     * fields, reads and writes otherwise follow AsBoolEditableValue.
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
        /**
         * Nested label class that shares its name with the top-level Label11; invoke below refers
         * to it by the qualified name AsBooleanEditableValue.Label11.
         */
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

                /**
                 * Reads __typename from the single-entry array without !!, then applies !! at
                 * construction, so a missing typename still fails before the object exists.
                 */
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
            writer.writeList(RESPONSE_FIELDS[2], label, { value, listItemWriter -> value?.forEach { value_ -> listItemWriter.writeObject(value_.marshaller()) } })
            writer.writeInt(RESPONSE_FIELDS[3], order)
            writer.writeBoolean(RESPONSE_FIELDS[4], mandatory)
            writer.writeBoolean(RESPONSE_FIELDS[5], readOnly)
            writer.writeString(RESPONSE_FIELDS[6], name)
            writer.writeBoolean(RESPONSE_FIELDS[7], flagValue)
        }

        companion object {
            /**
             * Slot 7 maps response name flagValue to GraphQL field value and is optional, matching
             * the nullable flagValue.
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

            /**
             * Exposed to Java as a static field of AsBooleanEditableValue; it names the GraphQL
             * type BooleanEditableValue.
             */
            @JvmField
            val POSSIBLE_TYPES: Array<String> = arrayOf("BooleanEditableValue")

            /**
             * Reads __typename and type as nullable locals and applies !! when constructing;
             * labels are parsed with the nested Label11, and flagValue stays null when absent.
             */
            operator fun invoke(reader: ResponseReader): AsBooleanEditableValue {
                val __typename = reader.readString(RESPONSE_FIELDS[0])
                val type = reader.readString(RESPONSE_FIELDS[1])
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
     * Integer value of an editable component under the alias intValue, with its own nested Label12
     * class.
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
        /**
         * Nested label class with the same name as the top-level Label12; invoke reaches it as
         * AsIntEditableValue.Label12.
         */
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
            // intValue is nullable and passed to writeInt unchanged.
            writer.writeInt(RESPONSE_FIELDS[7], intValue)
        }

        companion object {
            /**
             * Slot 7 maps response name intValue to GraphQL field value and is optional.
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

            /**
             * Same scheme as AsBooleanEditableValue: nullable reads for __typename and type with
             * !! applied at construction, nested labels, and an optional intValue.
             */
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
     * Label entry for the FloatEditableValue variant (AsFloatEditableValue.label).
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
     * Floating-point value of an editable component, read under the alias floatValue and held as a
     * nullable Double.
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
            // floatValue goes through writeDouble unchanged, so null stays null.
            writer.writeDouble(RESPONSE_FIELDS[7], floatValue)
        }

        companion object {
            /**
             * Slot 7 maps the alias floatValue to field value, matching the floatValue: value
             * selection in FRAGMENT_DEFINITION, and is optional.
             */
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

            /**
             * Reads the common fields as required and floatValue as optional; the type string is
             * checked non-null before ComponentType.safeValueOf.
             */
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
     * Label entry used by both AsJsonEditableValue and AsEditable.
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
     * JSON value of an editable component, kept as a nullable string under the alias jsonValue
     * rather than parsed.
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
            writer.writeString(RESPONSE_FIELDS[7], jsonValue)
        }

        companion object {
            /**
             * Slot 7 maps response name jsonValue to GraphQL field value and is optional.
             */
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

            /**
             * Same reading scheme as the other value classes; jsonValue is read as a plain string
             * and stays null when absent.
             */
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

  /**
   * Editable component as a whole: the common editable fields read at this level, plus one
   * nullable property per variant fragment. Several variants can be set for one component, because
   * a concrete type can meet more than one type condition; a Checkbox, for example, fills both
   * asCheckbox and asBoolEditableValue.
   */
  data class AsEditable(
    val __typename: String,
    val type: ComponentType,
    val label: List<Label14>,
    val order: Int,
    val mandatory: Boolean,
    val readOnly: Boolean,
    val name: String,
    val asInputText: AsInputText?,
    val asInputNumeric: AsInputNumeric?,
    val asSelectPicker: AsSelectPicker?,
    val asCheckbox: AsCheckbox?,
    val asSignature: AsSignature?,
    val asDatePicker: AsDatePicker?,
    val asImagePicker: AsImagePicker?,
    val asBarcode: AsBarcode?,
    val asStringArrayEditableValue: AsStringArrayEditableValue?,
    val asStringEditableValue: AsStringEditableValue?,
    val asBoolEditableValue: AsBoolEditableValue?,
    val asFloatEditableValue: AsFloatEditableValue?
  ) {
    /**
     * Writes the common fields, then every variant marshaller into the same writer. For absent
     * variants the safe call hands writeFragment a null, and present variants write their own
     * copies of the common fields onto the same object.
     */
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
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
        writer.writeFragment(asInputText?.marshaller())
        writer.writeFragment(asInputNumeric?.marshaller())
        writer.writeFragment(asSelectPicker?.marshaller())
        writer.writeFragment(asCheckbox?.marshaller())
        writer.writeFragment(asSignature?.marshaller())
        writer.writeFragment(asDatePicker?.marshaller())
        writer.writeFragment(asImagePicker?.marshaller())
        writer.writeFragment(asBarcode?.marshaller())
        writer.writeFragment(asStringArrayEditableValue?.marshaller())
        writer.writeFragment(asStringEditableValue?.marshaller())
        writer.writeFragment(asBoolEditableValue?.marshaller())
        writer.writeFragment(asFloatEditableValue?.marshaller())
      }
    }

    companion object {
      /**
       * Slots 0 to 6 are the common fields; slots 7 to 18 are fragment fields, each gated by a
       * type condition on __typename: 7 InputText, 8 InputNumeric, 9 SelectPicker, 10 Checkbox, 11
       * Signature, 12 DatePicker, 13 ImagePicker, 14 Barcode, 15 ImagePicker, 16 InputText,
       * SelectPicker, DatePicker, Signature or Barcode, 17 Checkbox, 18 InputNumeric. invoke must
       * read each variant from the slot that carries its condition.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        forString("__typename", "__typename", null, false, null),
        forEnum("type", "type", null, false, null),
        forList("label", "label", null, false, null),
        forInt("order", "order", null, false, null),
        forBoolean("mandatory", "mandatory", null, false, null),
        forBoolean("readOnly", "readOnly", null, false, null),
        forString("name", "name", null, false, null),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("InputText"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("InputNumeric"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("SelectPicker"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("Checkbox"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("Signature"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("DatePicker"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("ImagePicker"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("Barcode"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("ImagePicker"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("InputText","SelectPicker","DatePicker","Signature","Barcode"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("Checkbox"))
        )
        ),
        forFragment(
          "__typename", "__typename", listOf(
          typeCondition(arrayOf("InputNumeric"))
        )
        )
      )

      /**
       * Reads the common fields, then tries every variant fragment in slot order. readFragment
       * returns null when the object's __typename does not meet the slot's type condition, which
       * is why the variant properties are nullable and carry no !!.
       */
      operator fun invoke(reader: ResponseReader): AsEditable {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val type = reader.readString(RESPONSE_FIELDS[1])!!.let { ComponentType.safeValueOf(it) }
        val label = reader.readList<Label14>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<Label14> { reader ->
            Label14(reader)
          }
        }!!.map { it!! }
        val order = reader.readInt(RESPONSE_FIELDS[3])!!
        val mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!
        val readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!
        val name = reader.readString(RESPONSE_FIELDS[6])!!
        // Worked case: for __typename InputText, slots 7 and 16 match, so asInputText and
        // asStringEditableValue are set and the other ten variants are null.
        val asInputText = reader.readFragment<AsInputText>(RESPONSE_FIELDS[7]) { reader ->
          AsInputText(reader)
        }
        val asInputNumeric = reader.readFragment<AsInputNumeric>(RESPONSE_FIELDS[8]) {
            reader -> AsInputNumeric(reader)
        }
        val asSelectPicker = reader.readFragment<AsSelectPicker>(RESPONSE_FIELDS[9]) {
            reader -> AsSelectPicker(reader)
        }
        val asCheckbox = reader.readFragment<AsCheckbox>(RESPONSE_FIELDS[10]) { reader ->
          AsCheckbox(reader)
        }
        val asSignature = reader.readFragment<AsSignature>(RESPONSE_FIELDS[11]) {
            reader -> AsSignature(reader)
        }
        val asDatePicker = reader.readFragment<AsDatePicker>(RESPONSE_FIELDS[12]) {
            reader -> AsDatePicker(reader)
        }
        val asImagePicker = reader.readFragment<AsImagePicker>(RESPONSE_FIELDS[13]) {
            reader -> AsImagePicker(reader)
        }
        val asBarcode = reader.readFragment<AsBarcode>(RESPONSE_FIELDS[14]) { reader ->
          AsBarcode(reader)
        }
        // This slot is conditioned on ImagePicker, so an ImagePicker component fills both
        // asImagePicker and asStringArrayEditableValue.
        val asStringArrayEditableValue = reader.readFragment<AsStringArrayEditableValue>(RESPONSE_FIELDS[15]) {
            reader -> AsStringArrayEditableValue(reader)
        }
        val asStringEditableValue = reader.readFragment<AsStringEditableValue>(RESPONSE_FIELDS[16]) {
            reader -> AsStringEditableValue(reader)
        }
        // Checkbox meets this slot's condition as well as slot 10's, giving a Checkbox both
        // asCheckbox and asBoolEditableValue.
        val asBoolEditableValue = reader.readFragment<AsBoolEditableValue>(RESPONSE_FIELDS[17]) {
            reader -> AsBoolEditableValue(reader)
        }
        // InputNumeric meets this slot's condition and slot 8's, so such a component carries
        // asInputNumeric and asFloatEditableValue.
        val asFloatEditableValue = reader.readFragment<AsFloatEditableValue>(RESPONSE_FIELDS[18]) {
            reader -> AsFloatEditableValue(reader)
        }

        return AsEditable(
          __typename = __typename,
          type = type,
          label = label,
          order = order,
          mandatory = mandatory,
          readOnly = readOnly,
          name = name,
          asInputText = asInputText,
          asInputNumeric = asInputNumeric,
          asSelectPicker = asSelectPicker,
          asCheckbox = asCheckbox,
          asSignature = asSignature,
          asDatePicker = asDatePicker,
          asImagePicker = asImagePicker,
          asBarcode = asBarcode,
          asStringArrayEditableValue = asStringArrayEditableValue,
          asStringEditableValue = asStringEditableValue,
          asBoolEditableValue = asBoolEditableValue,
          asFloatEditableValue = asFloatEditableValue
        )
      }
    }
  }

  /**
   * One form component: common fields plus at most one of the Image or Editable views, chosen by
   * __typename; a typename in neither condition list leaves both null.
   */
  data class Component(
    val __typename: String,
    val type: ComponentType,
    val label: List<Label15>,
    val order: Int,
    val asImage: AsImage?,
    val asEditable: AsEditable?
  ) {
    /**
     * Uses this@Component so the properties resolve to the component inside the writer lambdas;
     * the variant marshallers are merged into the same writer, and a null variant is passed as
     * null to writeFragment.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Component.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Component.type.rawValue)
      writer.writeList(RESPONSE_FIELDS[2], this@Component.label) { items, listItemWriter ->
        items?.forEach { item -> listItemWriter.writeObject(item.marshaller()) }
      }
      writer.writeInt(RESPONSE_FIELDS[3], this@Component.order)
      writer.writeFragment(this@Component.asImage?.marshaller())
      writer.writeFragment(this@Component.asEditable?.marshaller())
    }

    companion object {
      /**
       * Slot 4 is conditioned on Image and slot 5 on eight editable component types; the two lists
       * share no name, so at most one of asImage and asEditable is set.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forEnum("type", "type", null, false, null),
          ResponseField.forList("label", "label", null, false, null),
          ResponseField.forInt("order", "order", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(
          arrayOf("Image")))),
          ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(
          arrayOf("InputText", "InputNumeric", "Checkbox", "SelectPicker", "DatePicker",
          "ImagePicker", "Signature", "Barcode"))))
      )

      /**
       * Runs with the reader as receiver, so the unqualified reads use it. Worked case: __typename
       * Barcode fails the Image condition and meets the editable one, giving asImage = null and an
       * AsEditable whose asBarcode and asStringEditableValue are set.
       */
      operator fun invoke(reader: ResponseReader): Component = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val type = readString(RESPONSE_FIELDS[1])!!.let { ComponentType.safeValueOf(it) }
        val label = readList<Label15>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<Label15> { reader ->
            Label15(reader)
          }
        }!!.map { it!! }
        val order = readInt(RESPONSE_FIELDS[3])!!
        // The Image fragment re-reads type, label and order from the same object into AsImage,
        // along with urls.
        val asImage = readFragment<AsImage>(RESPONSE_FIELDS[4]) { reader ->
          AsImage(reader)
        }
        // AsEditable re-reads the common fields and then resolves its own variant fragments from
        // the same object.
        val asEditable = readFragment<AsEditable>(RESPONSE_FIELDS[5]) { reader ->
          AsEditable(reader)
        }
        Component(
            __typename,
            type,
            label,
            order,
            asImage,
            asEditable
        )
      }
    }
  }

  /**
   * Label entry for the Component.label list.
   */
  data class Label15(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Label15.__typename)
      this@Label15.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * reader.run makes the unqualified readString resolve to this reader; Fragments(reader) then
       * reads the I18N spread from the same label object.
       */
      operator fun invoke(reader: ResponseReader): Label15 = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        Label15(
            __typename,
            fragments
        )
      }
    }

    /**
     * Holds the label's I18NStringFragment; its companion is declared before marshaller, with no
     * effect on behaviour.
     */
    data class Fragments(
      val i18NStringFragment: I18NStringFragment
    ) {
      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // Fragments.RESPONSE_FIELDS names this class's own single fragment slot rather than
          // Label15's array; the spread has no condition and must be present, or the !! throws.
          val i18NStringFragment = readFragment<I18NStringFragment>(Fragments.RESPONSE_FIELDS[0]) {
            I18NStringFragment(it)
          }!!

          Fragments(i18NStringFragment)
        }
      }

      /**
       * Writes the I18NStringFragment fields directly into whichever writer the enclosing Label15
       * marshaller passes in.
       */
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
          it.writeFragment(i18NStringFragment.marshaller())
      }
    }
  }
}
