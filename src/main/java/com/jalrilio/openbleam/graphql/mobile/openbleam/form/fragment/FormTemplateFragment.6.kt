package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.ComponentType
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.DatePickerType

data class FormTemplateFragment(
  val __typename: String
) {
  /**
   * This holds __typename plus the fields of StaticImageComponentFragment, read from one flat
   * response object.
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

        operator fun invoke(reader: ResponseReader): Fragments {
          // The nested fragment is read from the same object as the enclosing __typename. If the
          // reader yields null, !! throws instead of building a partial value.
          return Fragments(
            staticImageComponentFragment = reader.readFragment(RESPONSE_FIELDS[0]) { reader ->
                StaticImageComponentFragment(reader)
            }!!
          )
        }
      }
    }

    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // The fragment fields are written into the same writer after __typename, so they sit flat
        // in this object rather than in a nested one.
        fragments.marshaller().marshal(writer)
      }
    }

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * __typename is read first, then the fragment fields are read from the same reader.
       */
      operator fun invoke(reader: ResponseReader): AsStaticImage {
        return AsStaticImage(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          fragments = Fragments(reader)
        )
      }
    }
  }

  /**
   * This holds __typename plus the fields of I18NStringFragment. It is used as the element type of
   * AsDatePicker.label.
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
   * A date picker component. All fields are required, and type and datePickerType are kept as
   * enums rather than raw strings.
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
        // Enums are written as their raw string, the same form invoke turns back into a value
        // through safeValueOf.
        writer.writeString(RESPONSE_FIELDS[1], type.rawValue)
        // Labels are written one object each, in list order, using each label's own marshaller.
        writer.writeList(RESPONSE_FIELDS[2], label) { value, listItemWriter ->
          value?.forEach { item -> listItemWriter.writeObject(item.marshaller()) }
        }
        writer.writeInt(RESPONSE_FIELDS[3], order)
        writer.writeBoolean(RESPONSE_FIELDS[4], mandatory)
        writer.writeBoolean(RESPONSE_FIELDS[5], readOnly)
        writer.writeString(RESPONSE_FIELDS[6], name)
        writer.writeString(RESPONSE_FIELDS[7], datePickerType.rawValue)
      }
    }

    companion object {
      /**
       * Each marshaller writes by index into this array, so the entries must stay in the order the
       * marshaller uses.
       */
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
       * Every field is declared non-null, and each read ends in !!, so a missing or null value
       * throws NullPointerException. A null entry in label throws too, through map { it!! }.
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
   * This has the same shape as Label7, __typename plus I18NStringFragment fields, kept as a
   * separate type.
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

  companion object {
    private val RESPONSE_FIELDS = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forString("__typename", "__typename", null, false, null)
    )

    /**
     * The query text is stored after trimMargin() removes everything up to and including each
     * leading "|". The text spreads ...I18NString and ...StaticImageComponent, so a request using
     * it must also carry those fragment definitions.
     */
    val FORM_TEMPLATE_FRAGMENT: String = """fragment FormTemplate on FormFormTemplate {
        |  __typename
        |  resourceId
        |  isLive
        |  thumbLabel {
        |    __typename
        |    ...I18NString
        |  }
        |  thumbDescription {
        |    __typename
        |    ...I18NString
        |  }
        |  thumbImageUrl
        |  name {
        |    __typename
        |    ...I18NString
        |  }
        |  theme {
        |    __typename
        |    resourceId
        |    mainColor
        |    secondaryColor
        |    thirdColor
        |    headerImage {
        |      __typename
        |      url
        |    }
        |  }
        |  slug
        |  chapters {
        |    __typename
        |    resourceId
        |    name
        |    isVisible
        |    isDisabled
        |    icon
        |    description {
        |      __typename
        |      ...I18NString
        |    }
        |    components {
        |      __typename
        |      ...StaticImageComponent
        |    }
        |  }
        |}""".trimMargin()

    /**
     * Only __typename is read into this object.
     */
    operator fun invoke(reader: ResponseReader): FormTemplateFragment {
      return FormTemplateFragment(
        __typename = reader.readString(RESPONSE_FIELDS[0])!!
      )
    }
  }
}
