/*
 * Combines paging, a ThingFilter and a list of ThingSort entries into one query input object. The
 * marshaller writes each part only when it is defined and leaves nested objects to their own
 * marshallers.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class ThingQuery(
  val page: Input<Pagination> = Input.absent(),
  val filter: Input<ThingFilter> = Input.absent(),
  val sort: Input<List<ThingSort>> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@ThingQuery.page.defined) {
      // A page that is defined but null is sent as an explicit null object.
      writer.writeObject("page", this@ThingQuery.page.value?.marshaller())
    }
    if (this@ThingQuery.filter.defined) {
      writer.writeObject("filter", this@ThingQuery.filter.value?.marshaller())
    }
    if (this@ThingQuery.sort.defined) {
      // Sort entries are written in list order, each as an object produced by ThingSort's
      // marshaller, so earlier entries come first in the request.
      writer.writeList("sort", this@ThingQuery.sort.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { value ->
            listItemWriter.writeObject(value.marshaller())
          }
        }
      })
    }
  }
}
