/*
 * Sort input for form data: when createdAt is defined it is sent as the SortDirection raw string,
 * for example "DESC", and otherwise it is left out.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class FormDataSort(
  val createdAt: Input<SortDirection> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@FormDataSort.createdAt.defined) {
      writer.writeString("createdAt", this@FormDataSort.createdAt.value?.rawValue)
    }
  }
}
