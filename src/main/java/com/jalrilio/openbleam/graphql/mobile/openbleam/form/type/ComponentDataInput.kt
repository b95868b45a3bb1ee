/*
 * Builds the GraphQL input for one filled-in form component: a required name plus whichever typed
 * values are set.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter

data class ComponentDataInput(
  val name: String,
  val stringValue: Input<String> = Input.absent(),
  val boolValue: Input<Boolean> = Input.absent(),
  val floatValue: Input<Double> = Input.absent(),
  val intValue: Input<Int> = Input.absent(),
  val files: Input<List<String>> = Input.absent()
) : InputType {
  /**
   * Fields left as Input.absent() are skipped entirely, while Input.fromNullable(null) is defined
   * and so writes an explicit null. For example, name "age" with intValue = Input.fromNullable(42)
   * sends only name and intValue.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    writer.writeString("name", this@ComponentDataInput.name)
    if (this@ComponentDataInput.stringValue.defined) {
      writer.writeString("stringValue", this@ComponentDataInput.stringValue.value)
    }
    if (this@ComponentDataInput.boolValue.defined) {
      writer.writeBoolean("boolValue", this@ComponentDataInput.boolValue.value)
    }
    if (this@ComponentDataInput.floatValue.defined) {
      writer.writeDouble("floatValue", this@ComponentDataInput.floatValue.value)
    }
    if (this@ComponentDataInput.intValue.defined) {
      writer.writeInt("intValue", this@ComponentDataInput.intValue.value)
    }
    // files is written as a list of strings; a defined but null value passes null to writeList in
    // place of a ListWriter.
    if (this@ComponentDataInput.files.defined) {
      writer.writeList("files", this@ComponentDataInput.files.value?.let { value ->
        InputFieldWriter.ListWriter { listItemWriter ->
          value.forEach { value ->
            listItemWriter.writeString(value)
          }
        }
      })
    }
  }
}
