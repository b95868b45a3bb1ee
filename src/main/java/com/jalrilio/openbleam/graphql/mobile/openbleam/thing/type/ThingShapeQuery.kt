/*
 * Combines paging, a ThingShapeFilter and ThingShapeSort entries into the query input for thing
 * shapes. Each part is written only when it is defined, and nested objects marshal themselves.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class ThingShapeQuery(
  val page: Input<Pagination> = Input.absent(),
  val filter: Input<ThingShapeFilter> = Input.absent(),
  val sort: Input<out List<ThingShapeSort>> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@ThingShapeQuery.page.defined) {
      // A page that is defined but null is sent as an explicit null object.
      writer.writeObject("page", this@ThingShapeQuery.page.value?.marshaller())
    }
    if (this@ThingShapeQuery.filter.defined) {
      writer.writeObject("filter", this@ThingShapeQuery.filter.value?.marshaller())
    }
    if (this@ThingShapeQuery.sort.defined) {
      // Entries go out in list order, each through ThingShapeSort's marshaller. A list that is
      // defined but null passes null to writeList.
      writer.writeList("sort", this@ThingShapeQuery.sort.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { value ->
            listItemWriter.writeObject(value.marshaller())
          }
        }
      })
    }
  }
}
