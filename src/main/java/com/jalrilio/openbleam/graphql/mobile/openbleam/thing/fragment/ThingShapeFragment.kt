/*
 * Maps the ThingShapeFragment selection on ThingShape: __typename, NXRN id, an optional
 * nameAttribute and image that wrap AttributeFragment, a nullable plain-string externalId, and a
 * required list of labels. invoke reads the fields in RESPONSE_FIELDS order and delegates each
 * sub-object to a nested class. That class reads its __typename and then builds Fragments from the
 * same reader. marshaller writes the same tree back in the same order. Documents that use
 * FRAGMENT_DEFINITION also need AttributeFragment.FRAGMENT_DEFINITION, since the spreads name it.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.thing.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.CustomType
import java.net.URI

/**
 * Unlike ThingFragment, this has externalId as a plain nullable string and no uniqueId object.
 */
data class ThingShapeFragment(
  val __typename: String,
  val id: URI,
  val nameAttribute: NameAttribute?,
  val externalId: String?,
  val labels: List<String>,
  val image: Image?
) : GraphqlFragment {
  /**
   * Fields are written by index in RESPONSE_FIELDS order. Null sub-objects and a null externalId
   * are written as null.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@ThingShapeFragment.__typename)
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@ThingShapeFragment.id)
    writer.writeObject(RESPONSE_FIELDS[2], this@ThingShapeFragment.nameAttribute?.marshaller())
    writer.writeString(RESPONSE_FIELDS[3], this@ThingShapeFragment.externalId)
    // Labels are written one by one through the CustomType.LABEL scalar adapter.
    writer.writeList(RESPONSE_FIELDS[4], this@ThingShapeFragment.labels) { value, listItemWriter ->
      value?.forEach { value ->
        listItemWriter.writeCustom(CustomType.LABEL, value)
      }
    }
    writer.writeObject(RESPONSE_FIELDS[5], this@ThingShapeFragment.image?.marshaller())
  }

  companion object {
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.NXRN, null),
        ResponseField.forObject("nameAttribute", "nameAttribute", null, true, null),
        ResponseField.forString("externalId", "externalId", null, true, null),
        ResponseField.forList("labels", "labels", null, false, null),
        ResponseField.forObject("image", "image", null, true, null)
        )

    val FRAGMENT_DEFINITION: String = """
        |fragment ThingShapeFragment on ThingShape {
        |  __typename
        |  id
        |  nameAttribute {
        |    __typename
        |    ...AttributeFragment
        |  }
        |  externalId
        |  labels
        |  image {
        |    __typename
        |    ...AttributeFragment
        |  }
        |}
        """.trimMargin()

    /**
     * __typename, id and labels use !!, so a null in any of them throws NullPointerException. The
     * nullable fields are passed through as they are.
     */
    operator fun invoke(reader: ResponseReader): ThingShapeFragment = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val id = readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val nameAttribute = readObject<NameAttribute>(RESPONSE_FIELDS[2]) { reader ->
        NameAttribute(reader)
      }
      // externalId is read as an ordinary string, not a custom scalar, and keeps null when absent.
      val externalId = readString(RESPONSE_FIELDS[3])
      // A null list throws, and so does any null element. An empty list gives emptyList.
      val labels = readList<String>(RESPONSE_FIELDS[4]) { reader ->
        reader.readCustomType<String>(CustomType.LABEL)
      }!!.map { it!! }
      val image = readObject<Image>(RESPONSE_FIELDS[5]) { reader ->
        Image(reader)
      }
      ThingShapeFragment(
        __typename = __typename,
        id = id,
        nameAttribute = nameAttribute,
        externalId = externalId,
        labels = labels,
        image = image
      )
    }
  }

  /**
   * Holds __typename plus the AttributeFragment fields read from the same response object.
   */
  data class NameAttribute(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@NameAttribute.__typename)
      // Writes the attribute fields into this writer, so they sit beside __typename.
      this@NameAttribute.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      /**
       * Reads __typename first, then passes the same reader to Fragments.
       */
      operator fun invoke(reader: ResponseReader): NameAttribute = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        NameAttribute(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val attributeFragment: AttributeFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.attributeFragment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The !! makes a missing AttributeFragment a NullPointerException rather than a null
          // field.
          val attributeFragment = readFragment<AttributeFragment>(RESPONSE_FIELDS[0]) { reader ->
            AttributeFragment(reader)
          }!!
          Fragments(
            attributeFragment = attributeFragment
          )
        }
      }
    }
  }

  /**
   * Same structure as NameAttribute, used for the image object.
   */
  data class Image(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Image.__typename)
      this@Image.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      /**
       * Reads __typename, then the attribute fields from the same reader.
       */
      operator fun invoke(reader: ResponseReader): Image = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        Image(
          __typename = __typename,
          fragments = fragments
        )
      }
    }

    data class Fragments(
      val attributeFragment: AttributeFragment
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.attributeFragment.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          val attributeFragment = readFragment<AttributeFragment>(RESPONSE_FIELDS[0]) { reader ->
            AttributeFragment(reader)
          }!!
          Fragments(
            attributeFragment = attributeFragment
          )
        }
      }
    }
  }
}
