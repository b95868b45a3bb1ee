/*
 * Modes of a text input, keyed by raw wire string; its TEXT is a separate constant from
 * ComponentType.TEXT, and safeValueOf maps unmatched strings to UNKNOWN__.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.type

import com.apollographql.apollo.api.EnumValue

enum class InputTextType(
  override val rawValue: String
) : EnumValue {
  TEXT("TEXT"),
  PHONE("PHONE"),
  EMAIL("EMAIL"),
  NUMERIC("NUMERIC"),
  PASSWORD("PASSWORD"),
  PARAGRAPH("PARAGRAPH"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): InputTextType = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
