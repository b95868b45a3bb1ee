/*
 * Holds a sort direction for each field of things and writes each defined one as its SortDirection
 * raw string. It differs from ThingShapeSort by sorting on creationDate instead of
 * modificationDate.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class ThingSort(
  val name: Input<SortDirection> = Input.absent(),
  val uniqueId: Input<SortDirection> = Input.absent(),
  val creationDate: Input<SortDirection> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@ThingSort.name.defined) {
      // The order of these checks fixes the key order in the written object: name, then uniqueId,
      // then creationDate.
      writer.writeString("name", this@ThingSort.name.value?.rawValue)
    }
    if (this@ThingSort.uniqueId.defined) {
      writer.writeString("uniqueId", this@ThingSort.uniqueId.value?.rawValue)
    }
    if (this@ThingSort.creationDate.defined) {
      writer.writeString("creationDate", this@ThingSort.creationDate.value?.rawValue)
    }
  }
}
