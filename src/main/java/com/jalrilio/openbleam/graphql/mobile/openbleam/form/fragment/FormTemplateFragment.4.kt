package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.ComponentType

data class FormTemplateFragment(
  val __typename: String
) {
  data class Label4(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // Writes the fragment's fields into the same writer, just as invoke reads them from the same
      // reader.
      fragments.marshaller().marshal(writer)
    }

    companion object {
      /**
       * Both entries use the response key "__typename". Only index 0 is read or written here; the
       * fragment part goes through Fragments and its own field list.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Label4 {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Fragments reads from the same reader, so the I18NStringFragment fields come from this
        // same response object, not from a nested one.
        val fragments = Fragments(reader)
        return Label4(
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
          // The `!!` makes a null fragment result fail with NullPointerException instead of
          // building a Fragments without an I18NStringFragment.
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

  data class Option(
    val __typename: String,
    val label: List<Label4>,
    val value: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // label is non-null, so every Label4 is written as an object, in list order.
      writer.writeList(RESPONSE_FIELDS[1], label) { value, listItemWriter ->
        value?.forEach { value_ ->
          listItemWriter.writeObject(value_.marshaller())
        }
      }
      writer.writeString(RESPONSE_FIELDS[2], value)
    }

    companion object {
      /**
       * Indexes into this array are shared by invoke and marshaller, so reordering it changes
       * which field each index reads and writes in both.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("label", "label", null, false, null),
        ResponseField.forString("value", "value", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Option {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // `!!` rejects a missing label list and `map { it!! }` rejects any null element, both with
        // NullPointerException. An empty list passes and gives an empty label.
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
      // The enum is written as its raw string, the same form invoke passes to safeValueOf.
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

      operator fun invoke(reader: ResponseReader): AsSelectPicker {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // `!!` applies to the raw string before conversion, so a missing type fails here, not
        // inside safeValueOf.
        val type = ComponentType.safeValueOf(reader.readString(RESPONSE_FIELDS[1])!!)
        val label = reader.readList<Label3>(RESPONSE_FIELDS[2]) { reader_ ->
          reader_.readObject<Label3> { reader__ ->
            Label3(reader__)
          }
        }!!.map { it!! }
        // Each of these fields is declared non-null (false flag), and `!!` turns a null into
        // NullPointerException that aborts the whole parse.
        val order = reader.readInt(RESPONSE_FIELDS[3])!!
        val mandatory = reader.readBoolean(RESPONSE_FIELDS[4])!!
        val readOnly = reader.readBoolean(RESPONSE_FIELDS[5])!!
        val name = reader.readString(RESPONSE_FIELDS[6])!!
        // Same rules as label: a null list or a null option fails, and an empty list is kept.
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

  data class Label5(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object {
      /**
       * As in Label4, both entries are "__typename" and only index 0 is used here; the fragment
       * part is read through Fragments.
       */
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
}
