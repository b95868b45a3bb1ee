/*
 * Builds the input object for a resource lookup and writes it into a GraphQL request. Each of the
 * four fields is written only when its Input is defined, so an absent field is left out entirely,
 * while a defined Input holding null is passed on as null. The page, filter and sort values are
 * written by their own marshallers.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.store.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class ResourceQuery(
  val page: Input<Pagination> = Input.absent(),
  val withinPath: Input<String> = Input.absent(),
  val filter: Input<ResourceFilter> = Input.absent(),
  val sort: Input<List<ResourceSort>> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@ResourceQuery.page.defined) {
      writer.writeObject("page", this@ResourceQuery.page.value?.marshaller())
    }
    if (this@ResourceQuery.withinPath.defined) {
      writer.writeString("withinPath", this@ResourceQuery.withinPath.value)
    }
    if (this@ResourceQuery.filter.defined) {
      writer.writeObject("filter", this@ResourceQuery.filter.value?.marshaller())
    }
    if (this@ResourceQuery.sort.defined) {
      // Each ResourceSort becomes one list element, in list order, through its own marshaller. A
      // defined null list skips the ListWriter and hands null to writeList.
      writer.writeList("sort", this@ResourceQuery.sort.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { value ->
            listItemWriter.writeObject(value.marshaller())
          }
        }
      })
    }
  }
}
