/*
 * Date picker modes DATE, DATE_HOUR and HOUR, keyed by raw wire string; safeValueOf maps any other
 * string to UNKNOWN__.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.type

import com.apollographql.apollo.api.EnumValue

enum class DatePickerType(
  override val rawValue: String
) : EnumValue {
  DATE("DATE"),
  DATE_HOUR("DATE_HOUR"),
  HOUR("HOUR"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): DatePickerType = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
