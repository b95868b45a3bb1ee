/*
 * Builds the form data filter input, which can narrow results by thing id and by form labels and
 * can nest further filters under or.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import java.net.URI

data class FormDataFilter(
  val thingId: Input<URI> = Input.absent(),
  val formLabels: Input<List<String>> = Input.absent(),
  val or: Input<List<FormDataFilter>> = Input.absent()
) : InputType {
  /**
   * Only defined fields are written. The or list recurses, each nested filter writing itself
   * through its own marshaller, so or = Input.fromNullable(listOf(FormDataFilter(thingId =
   * Input.fromNullable(id)))) sends an or array holding one object with only thingId.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@FormDataFilter.thingId.defined) {
      writer.writeCustom("thingId", CustomType.NXRN, this@FormDataFilter.thingId.value)
    }
    if (this@FormDataFilter.formLabels.defined) {
      writer.writeList("formLabels", this@FormDataFilter.formLabels.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { value ->
            listItemWriter.writeString(value)
          }
        }
      })
    }
    if (this@FormDataFilter.or.defined) {
      writer.writeList("or", this@FormDataFilter.or.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { value ->
            listItemWriter.writeObject(value.marshaller())
          }
        }
      })
    }
  }
}
