/*
 * Sort order values ASC and DESC; safeValueOf returns UNKNOWN__ for any other raw string instead
 * of throwing.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.form.type

import com.apollographql.apollo.api.EnumValue

enum class SortDirection(
  override val rawValue: String
) : EnumValue {
  ASC("ASC"),
  DESC("DESC"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): SortDirection = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
