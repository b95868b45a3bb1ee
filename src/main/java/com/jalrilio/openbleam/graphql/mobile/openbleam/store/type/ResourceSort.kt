/*
 * Input object carrying one sort direction. When it is defined, the enum is written as its raw
 * string, so DESC goes out as "DESC"; a defined null goes out as null.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.store.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class ResourceSort(
  val direction: Input<SortDirection> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@ResourceSort.direction.defined) {
      writer.writeString("direction", this@ResourceSort.direction.value?.rawValue)
    }
  }
}
