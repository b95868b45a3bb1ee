/*
 * Describes the client's system, version, build number and language as a GraphQL input object in
 * which every field is optional and absent by default; the marshaller writes only the fields whose
 * Input is defined.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.scenario.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class SystemInfoData(
  val system: Input<SystemType> = Input.absent(),
  val version: Input<String> = Input.absent(),
  val buildNumber: Input<String> = Input.absent(),
  val language: Input<String> = Input.absent()
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    if (this@SystemInfoData.system.defined) {
      // The enum is sent as its rawValue, so ANDROID goes out as the string "ANDROID"; the safe
      // call lets a defined but null system be written as null.
      writer.writeString("system", this@SystemInfoData.system.value?.rawValue)
    }
    if (this@SystemInfoData.version.defined) {
      writer.writeString("version", this@SystemInfoData.version.value)
    }
    if (this@SystemInfoData.buildNumber.defined) {
      writer.writeString("buildNumber", this@SystemInfoData.buildNumber.value)
    }
    if (this@SystemInfoData.language.defined) {
      writer.writeString("language", this@SystemInfoData.language.value)
    }
  }
}
