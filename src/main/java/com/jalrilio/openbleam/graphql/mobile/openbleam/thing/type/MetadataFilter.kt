/*
 * Writes a metadata filter as a GraphQL input object. key and value are always written and
 * language only when defined, so MetadataFilter("color", value = "red") sends just key and value.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class MetadataFilter(
  val key: String,
  val language: Input<String> = Input.absent(),
  val value: String
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    writer.writeString("key", this@MetadataFilter.key)
    if (this@MetadataFilter.language.defined) {
      writer.writeString("language", this@MetadataFilter.language.value)
    }
    writer.writeString("value", this@MetadataFilter.value)
  }
}
