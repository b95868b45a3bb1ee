/*
 * Combines an optional FormDataFilter and an optional list of FormDataSort entries into one query
 * input.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class FormDataQuery(
  val filter: Input<FormDataFilter> = Input.absent(),
  val sort: Input<List<FormDataSort>> = Input.absent()
) : InputType {
  /**
   * Each part is written only when defined, and each nested object supplies its own marshaller; a
   * defined null filter writes filter as null.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@FormDataQuery.filter.defined) {
      writer.writeObject("filter", this@FormDataQuery.filter.value?.marshaller())
    }
    if (this@FormDataQuery.sort.defined) {
      writer.writeList("sort", this@FormDataQuery.sort.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { value ->
            listItemWriter.writeObject(value.marshaller())
          }
        }
      })
    }
  }
}
