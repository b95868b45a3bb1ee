/*
 * Describes a resource filter by exact name, name pattern or directory, and can nest further
 * filters under or. Each field is written only when its Input is defined. Nested filters are
 * written through their own marshaller, so the structure can recurse to any depth.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.store.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class ResourceFilter(
  val name: Input<String> = Input.absent(),
  val nameLike: Input<String> = Input.absent(),
  val directory: Input<String> = Input.absent(),
  val or: Input<List<ResourceFilter>> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@ResourceFilter.name.defined) {
      writer.writeString("name", this@ResourceFilter.name.value)
    }
    if (this@ResourceFilter.nameLike.defined) {
      writer.writeString("nameLike", this@ResourceFilter.nameLike.value)
    }
    if (this@ResourceFilter.directory.defined) {
      writer.writeString("directory", this@ResourceFilter.directory.value)
    }
    if (this@ResourceFilter.or.defined) {
      // If or is defined but holds null, let produces no ListWriter and null is passed to
      // writeList; an empty list writes a list with no items.
      writer.writeList("or", this@ResourceFilter.or.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { value ->
            listItemWriter.writeObject(value.marshaller())
          }
        }
      })
    }
  }
}
