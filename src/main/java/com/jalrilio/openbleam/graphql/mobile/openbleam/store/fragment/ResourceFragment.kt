/*
 * Reads and writes the Resource fragment: identity, names, checksum, dates, a link, a display size
 * and optional metadata made of keyed attributes with language-tagged values. invoke builds the
 * object from a ResponseReader field by field in RESPONSE_FIELDS order, handing nested objects to
 * the Link and Metadata readers, which in turn call the Attribute and Value readers. marshaller
 * walks the same tree the other way. Nullable properties match the entries declared optional in
 * each table, and required ones are forced with !!.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.store.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.CustomType
import java.net.URI

/**
 * id arrives as a URI and both dates arrive as strings because of the class names CustomType gives
 * the NXRN and DATETIME scalars.
 */
data class ResourceFragment(
  val __typename: String,
  val id: URI,
  val name: String,
  val basename: String,
  val md5: String?,
  val creationDate: String,
  val lastUpdateDate: String?,
  val link: Link,
  val displaySize: String?,
  val metadata: Metadata?
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@ResourceFragment.__typename)
    // Only indices 1, 5 and 6 are built with forCustomType, so only those casts to CustomTypeField
    // succeed; casting any other index would throw ClassCastException.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@ResourceFragment.id)
    writer.writeString(RESPONSE_FIELDS[2], this@ResourceFragment.name)
    writer.writeString(RESPONSE_FIELDS[3], this@ResourceFragment.basename)
    writer.writeString(RESPONSE_FIELDS[4], this@ResourceFragment.md5)
    writer.writeCustom(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField, this@ResourceFragment.creationDate)
    writer.writeCustom(RESPONSE_FIELDS[6] as ResponseField.CustomTypeField, this@ResourceFragment.lastUpdateDate)
    writer.writeObject(RESPONSE_FIELDS[7], this@ResourceFragment.link.marshaller())
    writer.writeString(RESPONSE_FIELDS[8], this@ResourceFragment.displaySize)
    // A null metadata skips the nested marshaller and writes null for the field.
    writer.writeObject(RESPONSE_FIELDS[9], this@ResourceFragment.metadata?.marshaller())
  }

  companion object {
    /**
     * These positions are the indices used by both marshaller and invoke. The fourth argument is
     * the optional flag, which is true exactly for md5, lastUpdateDate, displaySize and metadata,
     * the nullable properties.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.NXRN, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forString("basename", "basename", null, false, null),
        ResponseField.forString("md5", "md5", null, true, null),
        ResponseField.forCustomType("creationDate", "creationDate", null, false, CustomType.DATETIME, null),
        ResponseField.forCustomType("lastUpdateDate", "lastUpdateDate", null, true, CustomType.DATETIME, null),
        ResponseField.forObject("link", "link", null, false, null),
        ResponseField.forString("displaySize", "displaySize", null, true, null),
        ResponseField.forObject("metadata", "metadata", null, true, null)
        )

    /**
     * Selects the same fields and nested selections that the classes below read. Adding a field
     * means changing this text, the table and both directions together.
     */
    val FRAGMENT_DEFINITION: String = """
        |fragment ResourceFragment on Resource {
        |  __typename
        |  id
        |  name
        |  basename
        |  md5
        |  creationDate
        |  lastUpdateDate
        |  link {
        |    __typename
        |    href
        |  }
        |  displaySize
        |  metadata {
        |    __typename
        |    attributes {
        |      __typename
        |      key
        |      values {
        |        __typename
        |        value
        |        language
        |      }
        |    }
        |  }
        |}
        """.trimMargin()

    operator fun invoke(reader: ResponseReader): ResourceFragment = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      // readCustomType relies on the adapter registered for NXRN to produce a URI; the id is
      // required, so a null throws.
      val id = readCustomType<URI>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      val name = readString(RESPONSE_FIELDS[2])!!
      val basename = readString(RESPONSE_FIELDS[3])!!
      val md5 = readString(RESPONSE_FIELDS[4])
      // DATETIME maps to kotlin.String, so the date is kept as the raw text from the response.
      val creationDate = readCustomType<String>(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField)!!
      val lastUpdateDate = readCustomType<String>(RESPONSE_FIELDS[6] as ResponseField.CustomTypeField)
      val link = readObject<Link>(RESPONSE_FIELDS[7]) { reader ->
        Link(reader)
      }!!
      val displaySize = readString(RESPONSE_FIELDS[8])
      // metadata is optional and stays null when the response has none.
      val metadata = readObject<Metadata>(RESPONSE_FIELDS[9]) { reader ->
        Metadata(reader)
      }
      ResourceFragment(
        __typename = __typename,
        id = id,
        name = name,
        basename = basename,
        md5 = md5,
        creationDate = creationDate,
        lastUpdateDate = lastUpdateDate,
        link = link,
        displaySize = displaySize,
        metadata = metadata
      )
    }
  }

  data class Link(
    val __typename: String,
    val href: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Link.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Link.href)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("href", "href", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Link = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val href = readString(RESPONSE_FIELDS[1])!!
        Link(
          __typename = __typename,
          href = href
        )
      }
    }
  }

  data class Metadata(
    val __typename: String,
    val attributes: List<Attribute>?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Metadata.__typename)
      // writeList hands the attribute list to the callback; when attributes is null, the safe call
      // means no items are written.
      writer.writeList(RESPONSE_FIELDS[1], this@Metadata.attributes) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forList("attributes", "attributes", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): Metadata = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The list itself may be null, but each element is forced with !!, so a null entry inside
        // a present list throws NullPointerException.
        val attributes = readList<Attribute>(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<Attribute> { reader ->
            Attribute(reader)
          }
        }?.map { it!! }
        Metadata(
          __typename = __typename,
          attributes = attributes
        )
      }
    }
  }

  data class Attribute(
    val __typename: String,
    val key: String,
    val values: List<Value>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Attribute.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Attribute.key)
      writer.writeList(RESPONSE_FIELDS[2], this@Attribute.values) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value.marshaller())
        }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("key", "key", null, false, null),
          ResponseField.forList("values", "values", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Attribute = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val key = readString(RESPONSE_FIELDS[1])!!
        // values is required at both levels: a null list or a null element throws, so an Attribute
        // always ends up holding a non-null list, possibly an empty one.
        val values = readList<Value>(RESPONSE_FIELDS[2]) { reader ->
          reader.readObject<Value> { reader ->
            Value(reader)
          }
        }!!.map { it!! }
        Attribute(
          __typename = __typename,
          key = key,
          values = values
        )
      }
    }
  }

  data class Value(
    val __typename: String,
    val value: String,
    val language: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Value.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@Value.value)
      writer.writeString(RESPONSE_FIELDS[2], this@Value.language)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("value", "value", null, false, null),
          ResponseField.forString("language", "language", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): Value = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val value = readString(RESPONSE_FIELDS[1])!!
        // language is the only optional field of a value and may be null.
        val language = readString(RESPONSE_FIELDS[2])
        Value(
          __typename = __typename,
          value = value,
          language = language
        )
      }
    }
  }
}
