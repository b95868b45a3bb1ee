package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.ComponentType

data class FormTemplateFragment(
  /**
   * The name of the current Object type at runtime.
   */
  val __typename: String
) {
  /**
   * AsCheckbox and AsSignature carry the same seven fields and differ only in the label item type.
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
      // The enum is written as its rawValue, the same string form that invoke passes to
      // ComponentType.safeValueOf.
      writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
      // The lambda's list parameter is nullable, hence value?.; label itself is never null, so
      // each item is written as a nested object.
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
      /**
       * Indices 0 to 6 are shared by invoke and marshaller, so inserting or reordering an entry
       * shifts every index in both.
       */
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forList("label", "label", null, false, null),
        ResponseField.forInt("order", "order", null, false, null),
        ResponseField.forBoolean("mandatory", "mandatory", null, false, null),
        ResponseField.forBoolean("readOnly", "readOnly", null, false, null),
        ResponseField.forString("name", "name", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsCheckbox {
        // Every field is non-nullable: a missing value, or a null item in the label list, makes !!
        // throw NullPointerException instead of building a partial AsCheckbox. An empty label list
        // is accepted.
        return AsCheckbox(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          type = reader.readString(RESPONSE_FIELDS[1])!!.let { ComponentType.safeValueOf(it) },
          label = reader.readList<Label5>(RESPONSE_FIELDS[2]) { reader ->
            reader.readObject<Label5> {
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

  data class Label6(
    /**
     * The name of the current Object type at runtime.
     */
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // Fragment fields go into the same writer right after __typename, matching how invoke reads
      // them back from one object.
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

      /**
       * Label6 reads its own __typename and then passes the same reader to Fragments, so the
       * I18NStringFragment fields are read from this label object itself, not from a nested one.
       */
      operator fun invoke(reader: ResponseReader): Label6 {
        return Label6(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          fragments = Fragments(reader)
        )
      }
    }
  }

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

      operator fun invoke(reader: ResponseReader): AsSignature {
        // Same null rules as AsCheckbox; a null field or label item throws through !!.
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
}
