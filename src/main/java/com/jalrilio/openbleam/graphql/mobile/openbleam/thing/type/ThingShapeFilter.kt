/*
 * Builds the filter input for thing-shape queries, where every field is an optional criterion that
 * is written only when its Input is defined. Lists of nested ThingShapeFilter under OR and AND let
 * filters combine recursively. Fields that hold URIs, and lists of them, go through the NXRN
 * custom scalar and labels through LABEL. The remaining fields are written as plain strings and
 * booleans.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import java.net.URI

data class ThingShapeFilter(
  val OR: Input<List<ThingShapeFilter>> = Input.absent(),
  val AND: Input<out List<ThingShapeFilter?>> = Input.absent(),
  val id: Input<URI> = Input.absent(),
  val id_in: Input<List<URI>> = Input.absent(),
  val externalId: Input<String> = Input.absent(),
  val externalId_like: Input<String> = Input.absent(),
  val labels: Input<List<String>> = Input.absent(),
  val workspace_in: Input<List<URI>> = Input.absent(),
  val workspace: Input<URI> = Input.absent(),
  val name: Input<String> = Input.absent(),
  val name_in: Input<List<String>> = Input.absent(),
  val name_exists: Input<Boolean> = Input.absent(),
  val name_like: Input<String> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@ThingShapeFilter.OR.defined) {
      // OR entries are non-null and each marshals itself, so the nesting can go to any depth.
      writer.writeList("OR", this@ThingShapeFilter.OR.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { value ->
            listItemWriter.writeObject(value.marshaller())
          }
        }
      })
    }
    if (this@ThingShapeFilter.AND.defined) {
      // Unlike OR, the elements of AND may be null, and a null element passes null to writeObject
      // instead of a marshaller. The out projection also lets an Input<List<ThingShapeFilter>>
      // with non-null elements be supplied.
      writer.writeList("AND", this@ThingShapeFilter.AND.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { value ->
            listItemWriter.writeObject(value?.marshaller())
          }
        }
      })
    }
    if (this@ThingShapeFilter.id.defined) {
      writer.writeCustom("id", CustomType.NXRN, this@ThingShapeFilter.id.value)
    }
    if (this@ThingShapeFilter.id_in.defined) {
      // Each id is written as an NXRN custom scalar, the same encoding as the single id field.
      writer.writeList("id_in", this@ThingShapeFilter.id_in.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { value ->
            listItemWriter.writeCustom(CustomType.NXRN, value)
          }
        }
      })
    }
    if (this@ThingShapeFilter.externalId.defined) {
      writer.writeString("externalId", this@ThingShapeFilter.externalId.value)
    }
    if (this@ThingShapeFilter.externalId_like.defined) {
      writer.writeString("externalId_like", this@ThingShapeFilter.externalId_like.value)
    }
    if (this@ThingShapeFilter.labels.defined) {
      // Labels use the LABEL scalar, the same as in ThingFilter.
      writer.writeList("labels", this@ThingShapeFilter.labels.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { value ->
            listItemWriter.writeCustom(CustomType.LABEL, value)
          }
        }
      })
    }
    if (this@ThingShapeFilter.workspace_in.defined) {
      writer.writeList("workspace_in", this@ThingShapeFilter.workspace_in.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { value ->
            listItemWriter.writeCustom(CustomType.NXRN, value)
          }
        }
      })
    }
    // workspace is a single NXRN value, while workspace_in above is a list of them.
    if (this@ThingShapeFilter.workspace.defined) {
      writer.writeCustom("workspace", CustomType.NXRN, this@ThingShapeFilter.workspace.value)
    }
    if (this@ThingShapeFilter.name.defined) {
      writer.writeString("name", this@ThingShapeFilter.name.value)
    }
    if (this@ThingShapeFilter.name_in.defined) {
      // Unlike the other list fields, names are written as plain strings, not as custom scalars.
      writer.writeList("name_in", this@ThingShapeFilter.name_in.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { value ->
            listItemWriter.writeString(value)
          }
        }
      })
    }
    // A defined false is still written, so name_exists = false is sent as a criterion and not
    // dropped.
    if (this@ThingShapeFilter.name_exists.defined) {
      writer.writeBoolean("name_exists", this@ThingShapeFilter.name_exists.value)
    }
    if (this@ThingShapeFilter.name_like.defined) {
      writer.writeString("name_like", this@ThingShapeFilter.name_like.value)
    }
  }
}
