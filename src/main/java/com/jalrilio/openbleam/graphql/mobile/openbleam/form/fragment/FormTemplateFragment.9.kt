package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.ComponentType

class FormTemplateFragment(
  val __typename: String
) {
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
    /**
     * Writes fields in the same order as RESPONSE_FIELDS; stringValue may be written as null
     * because its field is declared nullable.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this.__typename)
      // The enum is written as its raw string, matching the forEnum entry that is read back as a
      // string.
      writer.writeString(RESPONSE_FIELDS[1], this.type.rawValue)
      writer.writeList(RESPONSE_FIELDS[2], this.label) { value, listItemWriter ->
        value?.forEach { item -> listItemWriter.writeObject(item.marshaller()) }
      }
      writer.writeInt(RESPONSE_FIELDS[3], this.order)
      writer.writeBoolean(RESPONSE_FIELDS[4], this.mandatory)
      writer.writeBoolean(RESPONSE_FIELDS[5], this.readOnly)
      writer.writeString(RESPONSE_FIELDS[6], this.name)
      writer.writeString(RESPONSE_FIELDS[7], this.stringValue)
    }

    companion object {
      /**
       * Positions in this array are the contract shared by marshaller and invoke, so reordering or
       * inserting an entry means updating every RESPONSE_FIELDS index in both. The last entry is
       * stored under the response name stringValue but queried as the field value, and it is the
       * only nullable one.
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
       * Every non-null field is forced with !!, so a missing value, a missing label list or a null
       * item inside that list throws NullPointerException instead of producing a partial object.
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
      writer.writeBoolean(RESPONSE_FIELDS[7], this.boolValue)
    }

    companion object {
      /**
       * Same layout as the string variant; here the nullable field value is exposed as boolValue.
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
       * Same null rules as AsStringEditableValue: only boolValue may be absent.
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
   * Localized label of a string component value
   */
  data class Label11(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this.__typename)
      // The fragment's fields are written into this label's own object, beside __typename, not
      // into a nested object.
      writer.writeFragment(this.fragments.marshaller())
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
          // The fragment is read through a forFragment entry keyed on __typename; if readFragment
          // yields null, !! throws and the label cannot be built.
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
       * Fragments are read from the same reader as __typename, because the I18NStringFragment
       * fields sit at the label's own level in the response.
       */
      operator fun invoke(reader: ResponseReader): Label11 = Label11(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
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
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this.__typename)
      // Runs the fragments marshaller directly on this writer, so the fragment fields land in this
      // label's object, as with Label11.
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
       * As with Label11, the fragment is read from this label's reader, and a missing __typename
       * or fragment throws.
       */
      operator fun invoke(reader: ResponseReader): Label12 = Label12(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )
    }
  }
}
