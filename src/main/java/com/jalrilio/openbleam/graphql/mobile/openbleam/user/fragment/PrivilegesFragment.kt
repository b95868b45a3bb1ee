/*
 * Holds the privilege mask selected by PrivilegesFragment and moves it between Apollo's reader and
 * writer: invoke reads __typename, then mask, by index into RESPONSE_FIELDS, and marshaller writes
 * them back through the same descriptors.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.user.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

data class PrivilegesFragment(
  val __typename: String,
  val mask: String
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@PrivilegesFragment.__typename)
    writer.writeString(RESPONSE_FIELDS[1], this@PrivilegesFragment.mask)
  }

  companion object {
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("mask", "mask", null, false, null)
        )

    val FRAGMENT_DEFINITION: String = """
        |fragment PrivilegesFragment on Privileges {
        |  __typename
        |  mask
        |}
        """.trimMargin()

    /**
     * Both fields are required; a null or missing mask makes !! throw, and the mask string is kept
     * exactly as read.
     */
    operator fun invoke(reader: ResponseReader): PrivilegesFragment = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val mask = readString(RESPONSE_FIELDS[1])!!
      PrivilegesFragment(
        __typename = __typename,
        mask = mask
      )
    }
  }
}
