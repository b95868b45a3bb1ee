/*
 * Context input for form templates. thingId is always written as an NXRN scalar, while userId is
 * written only when defined, and then through the same NXRN scalar even when its value is null.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import java.net.URI

data class FormTemplateContext(
  val thingId: URI,
  val userId: Input<URI> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    writer.writeCustom("thingId", CustomType.NXRN, this@FormTemplateContext.thingId)
    if (this@FormTemplateContext.userId.defined) {
      writer.writeCustom("userId", CustomType.NXRN, this@FormTemplateContext.userId.value)
    }
  }
}
