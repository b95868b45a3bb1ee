/*
 * Holds a GraphQL I18NString fragment, a text value with an optional language. It converts the
 * fragment from and to Apollo response data through one shared field table.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

data class I18NStringFragment(
  val __typename: String,
  val language: String?,
  val value: String
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@I18NStringFragment.__typename)
    writer.writeString(RESPONSE_FIELDS[1], this@I18NStringFragment.language)
    writer.writeString(RESPONSE_FIELDS[2], this@I18NStringFragment.value)
  }

  companion object {
    /**
     * language is the only optional field, so invoke reads it without !!, while a missing
     * __typename or value throws a NullPointerException.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("language", "language", null, true, null),
        ResponseField.forString("value", "value", null, false, null)
        )

    /**
     * The fragment's GraphQL text, for query documents that use this fragment; trimMargin strips
     * the leading | margins.
     */
    val FRAGMENT_DEFINITION: String = """
        |fragment I18NStringFragment on I18NString {
        |  __typename
        |  language
        |  value
        |}
        """.trimMargin()

    /**
     * Fields are read by their RESPONSE_FIELDS index, the same indices the marshaller writes with,
     * so the table and both methods must change together.
     */
    operator fun invoke(reader: ResponseReader): I18NStringFragment = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val language = readString(RESPONSE_FIELDS[1])
      val value = readString(RESPONSE_FIELDS[2])!!
      I18NStringFragment(
        __typename = __typename,
        language = language,
        value = value
      )
    }
  }
}
