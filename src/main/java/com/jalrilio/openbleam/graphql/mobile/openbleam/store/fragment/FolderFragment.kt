/*
 * Holds and reads the Folder fragment's three required string fields. The GraphQL text in
 * FRAGMENT_DEFINITION is paired with a positional field table that both the reader and the
 * marshaller index.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.store.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

data class FolderFragment(
  val __typename: String,
  val name: String,
  val basename: String
) : GraphqlFragment {
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@FolderFragment.__typename)
    writer.writeString(RESPONSE_FIELDS[1], this@FolderFragment.name)
    writer.writeString(RESPONSE_FIELDS[2], this@FolderFragment.basename)
  }

  companion object {
    /**
     * Indices 0 to 2 are used by both marshaller and invoke, so reordering this array means
     * updating both.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forString("basename", "basename", null, false, null)
        )

    val FRAGMENT_DEFINITION: String = """
        |fragment FolderFragment on Folder {
        |  __typename
        |  name
        |  basename
        |}
        """.trimMargin()

    /**
     * Every field is required, and a null in the response makes !! throw NullPointerException.
     */
    operator fun invoke(reader: ResponseReader): FolderFragment = reader.run {
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val name = readString(RESPONSE_FIELDS[1])!!
      val basename = readString(RESPONSE_FIELDS[2])!!
      FolderFragment(
        __typename = __typename,
        name = name,
        basename = basename
      )
    }
  }
}
