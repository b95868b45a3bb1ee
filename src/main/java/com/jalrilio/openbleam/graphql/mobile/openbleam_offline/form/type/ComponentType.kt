/*
 * Kinds of form component, each paired with its raw wire string; UNKNOWN__ takes any string that
 * no constant matches.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.type

import com.apollographql.apollo.api.EnumValue

enum class ComponentType(
  override val rawValue: String
) : EnumValue {
  DIVIDER("DIVIDER"),
  IMAGE("IMAGE"),
  TEXT("TEXT"),
  CHECKBOX("CHECKBOX"),
  DATE_PICKER("DATE_PICKER"),
  IMAGE_PICKER("IMAGE_PICKER"),
  INPUT_NUMERIC("INPUT_NUMERIC"),
  INPUT_TEXT("INPUT_TEXT"),
  SELECT_PICKER("SELECT_PICKER"),
  SIGNATURE("SIGNATURE"),
  BARCODE("BARCODE"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Exact match on rawValue: "BARCODE" gives BARCODE, while "Barcode" gives UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): ComponentType = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
