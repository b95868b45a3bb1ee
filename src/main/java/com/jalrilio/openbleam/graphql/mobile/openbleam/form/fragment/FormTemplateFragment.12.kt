package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.ComponentType
import java.net.URI

data class FormTemplateFragment(
  val __typename: String,
  val id: URI,
  val title: List<Title>,
  val workspace: Workspace,
  val components: List<Component>
) {
  companion object {
    operator fun invoke(reader: ResponseReader): FormTemplateFragment = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val id = readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      // The list and every element are non-nullable: a null list or a null item throws
      // NullPointerException here.
      val title = readList<Title>(RESPONSE_FIELDS[2]) { reader ->
        reader.readObject<Title> { reader ->
          Title(reader)
        }
      }!!.map { it!! }
      val workspace = readObject<Workspace>(RESPONSE_FIELDS[3]) { reader ->
        Workspace(reader)
      }!!
      val components = readList<Component>(RESPONSE_FIELDS[4]) { reader ->
        reader.readObject<Component> { reader ->
          Component(reader)
        }
      }!!.map { it!! }
      FormTemplateFragment(
          __typename,
          id,
          title,
          workspace,
          components
      )
    }
  }

  data class Component(
    val __typename: String,
    val type: ComponentType,
    val label: List<Label15>,
    val order: Int,
    val asImage: AsImage?,
    val asEditable: AsEditable?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Component.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Component.type.rawValue)
      writer.writeList(RESPONSE_FIELDS[2], this@Component.label) { items, listItemWriter ->
        items?.forEach { item -> listItemWriter.writeObject(item.marshaller()) }
      }
      writer.writeInt(RESPONSE_FIELDS[3], this@Component.order)
      // A null fragment here corresponds to a typename that matched neither condition.
      writer.writeFragment(this@Component.asImage?.marshaller())
      writer.writeFragment(this@Component.asEditable?.marshaller())
    }

    companion object {
      /**
       * Reader and marshaller both address these entries by index, so reordering them silently
       * pairs values with the wrong fields.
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

      operator fun invoke(reader: ResponseReader): Component = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The enum arrives as its raw string and is mapped with ComponentType.safeValueOf;
        // marshaller writes rawValue back.
        val type = readString(RESPONSE_FIELDS[1])!!.let { ComponentType.safeValueOf(it) }
        val label = readList<Label15>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<Label15> { reader ->
            Label15(reader)
          }
        }!!.map { it!! }
        val order = readInt(RESPONSE_FIELDS[3])!!
        // Filled only when __typename is "Image"; for any other type this stays null.
        val asImage = readFragment<AsImage>(RESPONSE_FIELDS[4]) { reader ->
          AsImage(reader)
        }
        // Filled only when __typename is one of the eight editable types listed above, so at most
        // one of asImage and asEditable is non-null, and both are null for other types.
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

  data class Label15(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Label15.__typename)
      // Fragment fields are written into the same writer, flattening them into this object.
      this@Label15.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Label15 = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The fragment is read from the same reader as the parent object, not from a nested field.
        val fragments = Fragments(reader)
        Label15(
            __typename,
            fragments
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

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The fragment has no type condition, so it is expected on every label and a null fails
          // here.
          val i18NStringFragment = readFragment<I18NStringFragment>(Fragments.RESPONSE_FIELDS[0]) {
            I18NStringFragment(it)
          }!!

          Fragments(i18NStringFragment)
        }
      }

      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
          it.writeFragment(i18NStringFragment.marshaller())
      }
    }
  }
}
