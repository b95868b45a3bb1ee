package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.ComponentType
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.InputTextType

/**
 * This class holds only __typename. AsImage and AsInputText are separate value classes, and each
 * is read through its own invoke(reader).
 */
data class FormTemplateFragment(
  val __typename: String
) {
  data class AsImage(
    val __typename: String,
    val type: ComponentType,
    val label: List<Label>,
    val order: Int,
    val urls: List<String>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
      writer.writeList(RESPONSE_FIELDS[2], label) { value, listItemWriter ->
        value.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
      writer.writeInt(RESPONSE_FIELDS[3], order)
      writer.writeList(RESPONSE_FIELDS[4], urls) { value, listItemWriter ->
        value.forEach { value ->
          listItemWriter.writeString(value)
        }
      }
    }

    companion object {
      /**
       * The order here is part of the contract. marshaller() and invoke() refer to fields by
       * index, so inserting or reordering an entry shifts every RESPONSE_FIELDS[n] use below.
       * Every field is built with optional set to false.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forList("label", "label", null, false, null),
        ResponseField.forInt("order", "order", null, false, null),
        ResponseField.forList("urls", "urls", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsImage {
        // All fields are required. A missing or null value throws a NullPointerException here
        // rather than building a partial AsImage.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The enum is read as its string form and converted by safeValueOf. marshaller() writes
        // type.rawValue back as a string.
        val type = reader.readString(RESPONSE_FIELDS[1])!!.let { ComponentType.safeValueOf(it) }
        val label = reader.readList<Label>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<Label> { reader ->
            Label(reader)
          }
        }!!.map { internalItemToItemL0 ->
          internalItemToItemL0!!
        }
        val order = reader.readInt(RESPONSE_FIELDS[3])!!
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

  data class Label1(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment writes into this same writer, so its fields sit flat beside __typename rather
      // than in a nested object.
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
         * This reads from the reader of the enclosing Label1, so the fragment's fields come from
         * the label object itself.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          val fragment = reader.readFragment<I18NStringFragment>(RESPONSE_FIELDS[0]) { reader ->
            I18NStringFragment(reader)
          }
          // This throws if the reader yielded no fragment, so a Label1 always carries an
          // I18NStringFragment.
          return Fragments(i18NStringFragment = fragment!!)
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Label1 {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Beyond __typename, all of this label's content comes from the fragment read from the
        // same object.
        val fragments = Fragments.invoke(reader)
        return Label1(
          __typename = __typename,
          fragments = fragments
        )
      }
    }
  }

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
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
      writer.writeList(RESPONSE_FIELDS[2], label) { value, listItemWriter ->
        value.forEach { value ->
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

      operator fun invoke(reader: ResponseReader): AsInputText {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val type = reader.readString(RESPONSE_FIELDS[1])!!.let { ComponentType.safeValueOf(it) }
        // As in AsImage, a null label element throws instead of being skipped.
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
        // This uses the same string-to-enum path as type. How an unexpected value is handled is
        // left to InputTextType.safeValueOf.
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
}
