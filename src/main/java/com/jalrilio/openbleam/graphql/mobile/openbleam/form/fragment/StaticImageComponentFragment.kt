/*
 * Holds the StaticImage fragment, a type name and a list of image URLs. It reads the fragment from
 * Apollo response data and writes it back through one private field table.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

data class StaticImageComponentFragment(
  val __typename: String,
  val urls: List<String>
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@StaticImageComponentFragment.__typename)
    writer.writeList(RESPONSE_FIELDS[1], this@StaticImageComponentFragment.urls) { value, listItemWriter ->
      value?.forEach { value ->
        listItemWriter.writeString(value)
      }
    }
  }

  companion object {
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("urls", "urls", null, false, null)
        )

    /**
     * The fragment's GraphQL text, for query documents that use this fragment.
     */
    val FRAGMENT_DEFINITION: String = """
        |fragment StaticImageComponentFragment on StaticImage {
        |  __typename
        |  urls
        |}
        """.trimMargin()

    operator fun invoke(reader: ResponseReader): StaticImageComponentFragment = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      // urls is non-optional. A missing list fails at !!, and a null entry fails at map { it!! },
      // so ["a", null] throws rather than giving a shorter list.
      val urls = readList<String>(RESPONSE_FIELDS[1]) { reader ->
        reader.readString()
      }!!.map { it!! }
      StaticImageComponentFragment(
        __typename = __typename,
        urls = urls
      )
    }
  }
}
