/*
 * Writes a string with an optional language tag as a GraphQL input object. value is always
 * written, but language is written only when its Input is defined, so an absent language leaves
 * the key out.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class I18NStringInput(
  val language: Input<String> = Input.absent(),
  val value: String
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@I18NStringInput.language.defined) {
      writer.writeString("language", this@I18NStringInput.language.value)
    }
    writer.writeString("value", this@I18NStringInput.value)
  }
}
