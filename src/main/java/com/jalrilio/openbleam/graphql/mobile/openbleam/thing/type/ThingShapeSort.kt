/*
 * Holds a sort direction for each field of thing shapes. Each defined direction is sent as its
 * enum raw string under name, uniqueId or modificationDate.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class ThingShapeSort(
  val name: Input<SortDirection> = Input.absent(),
  val uniqueId: Input<SortDirection> = Input.absent(),
  val modificationDate: Input<SortDirection> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@ThingShapeSort.name.defined) {
      // rawValue sends ASC as "ASC". A direction that is defined but null reaches the writer as
      // null through the safe call.
      writer.writeString("name", this@ThingShapeSort.name.value?.rawValue)
    }
    if (this@ThingShapeSort.uniqueId.defined) {
      writer.writeString("uniqueId", this@ThingShapeSort.uniqueId.value?.rawValue)
    }
    if (this@ThingShapeSort.modificationDate.defined) {
      writer.writeString("modificationDate", this@ThingShapeSort.modificationDate.value?.rawValue)
    }
  }
}
