/*
 * Maps the ThingViewFragment selection on Thing, the widest of the Thing selections. Beside
 * __typename, id and labels, it has optional nameAttribute, image and uniqueId objects that wrap
 * AttributeFragment, an optional workspace holding a required NXRN nodeId, and optional metadata
 * holding a required list of attribute objects. invoke reads the eight fields in RESPONSE_FIELDS
 * order and delegates each object to its nested class. Attribute-bearing classes read __typename
 * and then build Fragments from the same reader. marshaller writes the same tree in the same
 * order. Using FRAGMENT_DEFINITION in a document also requires
 * AttributeFragment.FRAGMENT_DEFINITION.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.thing.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.CustomType
import java.net.URI

/**
 * Constructor order matches RESPONSE_FIELDS indices 0 to 7, and both marshaller and invoke address
 * fields by those indices.
 */
data class ThingViewFragment(
  val __typename: String,
  val id: URI,
  val nameAttribute: NameAttribute?,
  val workspace: Workspace?,
  val image: Image?,
  val labels: List<String>,
  val uniqueId: UniqueId?,
  val metadata: Metadata?
) : GraphqlFragment {
  /**
   * Index order here must stay in step with RESPONSE_FIELDS. Swapping an entry would write a value
   * under the wrong field.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@ThingViewFragment.__typename)
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@ThingViewFragment.id)
    writer.writeObject(RESPONSE_FIELDS[2], this@ThingViewFragment.nameAttribute?.marshaller())
    writer.writeObject(RESPONSE_FIELDS[3], this@ThingViewFragment.workspace?.marshaller())
    writer.writeObject(RESPONSE_FIELDS[4], this@ThingViewFragment.image?.marshaller())
    // Labels are written through the CustomType.LABEL adapter, one item at a time.
    writer.writeList(RESPONSE_FIELDS[5], this@ThingViewFragment.labels) { value, listItemWriter ->
      value?.forEach { value ->
        listItemWriter.writeCustom(CustomType.LABEL, value)
      }
    }
    writer.writeObject(RESPONSE_FIELDS[6], this@ThingViewFragment.uniqueId?.marshaller())
    // Metadata's marshaller in turn writes each Attribute object in list order.
    writer.writeObject(RESPONSE_FIELDS[7], this@ThingViewFragment.metadata?.marshaller())
  }

  companion object {
    /**
     * Only __typename, id and labels are non-optional; the five object fields may be null.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.NXRN, null),
        ResponseField.forObject("nameAttribute", "nameAttribute", null, true, null),
        ResponseField.forObject("workspace", "workspace", null, true, null),
        ResponseField.forObject("image", "image", null, true, null),
        ResponseField.forList("labels", "labels", null, false, null),
        ResponseField.forObject("uniqueId", "uniqueId", null, true, null),
        ResponseField.forObject("metadata", "metadata", null, true, null)
        )

    val FRAGMENT_DEFINITION: String = """
        |fragment ThingViewFragment on Thing {
        |  __typename
        |  id
        |  nameAttribute {
        |    __typename
        |    ...AttributeFragment
        |  }
        |  workspace {
        |    __typename
        |    nodeId
        |  }
        |  image {
        |    __typename
        |    ...AttributeFragment
        |  }
        |  labels
        |  uniqueId {
        |    __typename
        |    ...AttributeFragment
        |  }
        |  metadata {
        |    __typename
        |    attributes {
        |      __typename
        |      ...AttributeFragment
        |    }
        |  }
        |}
        """.trimMargin()

    /**
     * __typename, id and labels use !! and throw on null. The five objects are kept as null when
     * the response has null.
     */
    operator fun invoke(reader: ResponseReader): ThingViewFragment = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val id = readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val nameAttribute = readObject<NameAttribute>(RESPONSE_FIELDS[2]) { reader ->
        NameAttribute(reader)
      }
      val workspace = readObject<Workspace>(RESPONSE_FIELDS[3]) { reader ->
        Workspace(reader)
      }
      val image = readObject<Image>(RESPONSE_FIELDS[4]) { reader ->
        Image(reader)
      }
      // A null list throws, and so does any null element. An empty array becomes an empty list.
      val labels = readList<String>(RESPONSE_FIELDS[5]) { reader ->
        reader.readCustomType<String>(CustomType.LABEL)
      }!!.map { it!! }
      val uniqueId = readObject<UniqueId>(RESPONSE_FIELDS[6]) { reader ->
        UniqueId(reader)
      }
      val metadata = readObject<Metadata>(RESPONSE_FIELDS[7]) { reader ->
        Metadata(reader)
      }
      ThingViewFragment(
        __typename = __typename,
        id = id,
        nameAttribute = nameAttribute,
        workspace = workspace,
        image = image,
        labels = labels,
        uniqueId = uniqueId,
        metadata = metadata
      )
    }
  }

  /**
   * nameAttribute object: __typename plus AttributeFragment fields taken from the same response
   * object.
   */
  data class NameAttribute(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@NameAttribute.__typename)
      // The fragment's marshaller writes into this writer, so the attribute fields sit at the same
      // level as __typename.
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
          // readFragment is keyed on __typename, and the !! throws if no AttributeFragment is
          // produced.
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
   * Workspace selects only __typename and nodeId. nodeId is an NXRN custom scalar mapped to URI.
   */
  data class Workspace(
    val __typename: String,
    val nodeId: URI
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Workspace.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@Workspace.nodeId)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("nodeId", "nodeId", null, false, CustomType.NXRN, null)
          )

      /**
       * Both fields use !!, so a workspace object without nodeId throws rather than yielding a
       * partial Workspace.
       */
      operator fun invoke(reader: ResponseReader): Workspace = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val nodeId = readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        Workspace(
          __typename = __typename,
          nodeId = nodeId
        )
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

  /**
   * Same structure as NameAttribute, used for the uniqueId object.
   */
  data class UniqueId(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@UniqueId.__typename)
      this@UniqueId.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      /**
       * Reads __typename, then the attribute fields from the same reader.
       */
      operator fun invoke(reader: ResponseReader): UniqueId = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        UniqueId(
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

  /**
   * Metadata holds the list of all attribute objects. The list is required but may be empty when
   * the metadata object itself is present.
   */
  data class Metadata(
    val __typename: String,
    val attributes: List<Attribute>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Metadata.__typename)
      // Each Attribute is written as a nested object through its own marshaller, keeping list
      // order.
      writer.writeList(RESPONSE_FIELDS[1], this@Metadata.attributes) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forList("attributes", "attributes", null, false, null)
          )

      /**
       * Each list item is read as an object and turned into an Attribute. Then !! rejects a null
       * list and map rejects null items; for example, two attributes and a null throws.
       */
      operator fun invoke(reader: ResponseReader): Metadata = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val attributes = readList<Attribute>(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<Attribute> { reader ->
            Attribute(reader)
          }
        }!!.map { it!! }
        Metadata(
          __typename = __typename,
          attributes = attributes
        )
      }
    }
  }

  /**
   * One entry of metadata.attributes: __typename plus the AttributeFragment fields read from the
   * same list item.
   */
  data class Attribute(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Attribute.__typename)
      // Writes the attribute fields into the list item's own writer.
      this@Attribute.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      /**
       * Reads __typename, then builds Fragments from the same item reader.
       */
      operator fun invoke(reader: ResponseReader): Attribute = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments(reader)
        Attribute(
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
          // A list item without an AttributeFragment makes the !! throw, which fails the whole
          // Metadata read.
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
