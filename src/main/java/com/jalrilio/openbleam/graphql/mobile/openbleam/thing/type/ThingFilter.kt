/*
 * Builds the filter input for thing queries, where each field is an optional criterion. The
 * marshaller writes only the fields whose Input is defined, and it recurses into nested
 * ThingFilter objects under AND and into a MetadataFilter under metadata. URI and label values go
 * through writeCustom with the NXRN and LABEL scalar types, so the client's scalar adapters encode
 * them.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import java.net.URI

data class ThingFilter(
  val AND: Input<List<ThingFilter>> = Input.absent(),
  val workspace: Input<URI> = Input.absent(),
  val ubcode: Input<String> = Input.absent(),
  val name_like: Input<String> = Input.absent(),
  val uniqueId_like: Input<String> = Input.absent(),
  val ubcode_exists: Input<Boolean> = Input.absent(),
  val metadata: Input<MetadataFilter> = Input.absent(),
  val labels: Input<List<String>> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@ThingFilter.AND.defined) {
      // A list that is defined but null is passed to writeList as null. Otherwise each nested
      // filter writes itself through its own marshaller, so filters can nest to any depth.
      writer.writeList("AND", this@ThingFilter.AND.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { value ->
            listItemWriter.writeObject(value.marshaller())
          }
        }
      })
    }
    if (this@ThingFilter.workspace.defined) {
      // The workspace URI is handed over as an NXRN custom scalar, not converted to a string here.
      writer.writeCustom("workspace", CustomType.NXRN, this@ThingFilter.workspace.value)
    }
    if (this@ThingFilter.ubcode.defined) {
      writer.writeString("ubcode", this@ThingFilter.ubcode.value)
    }
    if (this@ThingFilter.name_like.defined) {
      writer.writeString("name_like", this@ThingFilter.name_like.value)
    }
    if (this@ThingFilter.uniqueId_like.defined) {
      writer.writeString("uniqueId_like", this@ThingFilter.uniqueId_like.value)
    }
    if (this@ThingFilter.ubcode_exists.defined) {
      writer.writeBoolean("ubcode_exists", this@ThingFilter.ubcode_exists.value)
    }
    // A metadata Input that is defined but holds null passes null to writeObject, so the key is
    // kept with a null value instead of being left out.
    if (this@ThingFilter.metadata.defined) {
      writer.writeObject("metadata", this@ThingFilter.metadata.value?.marshaller())
    }
    if (this@ThingFilter.labels.defined) {
      // Each label is written as a LABEL custom scalar, not as a plain string.
      writer.writeList("labels", this@ThingFilter.labels.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { value ->
            listItemWriter.writeCustom(CustomType.LABEL, value)
          }
        }
      })
    }
  }
}
