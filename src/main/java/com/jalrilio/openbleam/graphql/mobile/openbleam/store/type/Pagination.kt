/*
 * Describes an optional paging window. Each bound is written only when its Input is defined, so
 * the default Pagination() writes no keys at all.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.store.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class Pagination(
  val start: Input<Int> = Input.absent(),
  val count: Input<Int> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@Pagination.start.defined) {
      // A defined Input holding null still writes the key, with a null value.
      writer.writeInt("start", this@Pagination.start.value)
    }
    if (this@Pagination.count.defined) {
      writer.writeInt("count", this@Pagination.count.value)
    }
  }
}
