/*
 * Maps one Attribute selection, made of a __typename, a required key and a nullable value, between
 * a ResponseReader and a data class, and back out through a marshaller. FRAGMENT_DEFINITION is the
 * text that the other fragments reach through "...AttributeFragment". The fields are read and
 * written in the order of RESPONSE_FIELDS.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.thing.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

data class AttributeFragment(
  val __typename: String,
  val key: String,
  val value: String?
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@AttributeFragment.__typename)
    writer.writeString(RESPONSE_FIELDS[1], this@AttributeFragment.key)
    writer.writeString(RESPONSE_FIELDS[2], this@AttributeFragment.value)
  }

  companion object {
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("key", "key", null, false, null),
        ResponseField.forString("value", "value", null, true, null)
        )

    val FRAGMENT_DEFINITION: String = """
        |fragment AttributeFragment on Attribute {
        |  __typename
        |  key
        |  value
        |}
        """.trimMargin()

    /**
     * key goes through !!, so a null key throws NullPointerException; value has no !!, so a null
     * value becomes null and an empty string stays an empty string.
     */
    operator fun invoke(reader: ResponseReader): AttributeFragment = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val key = readString(RESPONSE_FIELDS[1])!!
      val value = readString(RESPONSE_FIELDS[2])
      AttributeFragment(
        __typename = __typename,
        key = key,
        value = value
      )
    }
  }
}
