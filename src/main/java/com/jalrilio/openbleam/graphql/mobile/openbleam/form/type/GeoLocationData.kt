/*
 * Location input for the form operations, with required latitude and longitude and optional
 * altitude, accuracies and provider.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class GeoLocationData(
  val latitude: Double,
  val longitude: Double,
  val altitude: Input<Double> = Input.absent(),
  val accuracy: Input<Double> = Input.absent(),
  val verticalAccuracy: Input<Double> = Input.absent(),
  val provider: Input<String> = Input.absent()
) : InputType {
  /**
   * Latitude and longitude are always written, and each optional field only when defined. For
   * example, GeoLocationData(48.8, 2.3, accuracy = Input.fromNullable(5.0)) sends latitude,
   * longitude and accuracy and nothing else.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
    writer.writeDouble("latitude", this@GeoLocationData.latitude)
    writer.writeDouble("longitude", this@GeoLocationData.longitude)
    if (this@GeoLocationData.altitude.defined) {
      writer.writeDouble("altitude", this@GeoLocationData.altitude.value)
    }
    if (this@GeoLocationData.accuracy.defined) {
      writer.writeDouble("accuracy", this@GeoLocationData.accuracy.value)
    }
    if (this@GeoLocationData.verticalAccuracy.defined) {
      writer.writeDouble("verticalAccuracy", this@GeoLocationData.verticalAccuracy.value)
    }
    if (this@GeoLocationData.provider.defined) {
      writer.writeString("provider", this@GeoLocationData.provider.value)
    }
  }
}
