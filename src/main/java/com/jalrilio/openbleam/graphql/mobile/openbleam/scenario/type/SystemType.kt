/*
 * Enumerates the systems a client may report, each sent by its raw string.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam.scenario.type

import com.apollographql.apollo.api.EnumValue

enum class SystemType(
  override val rawValue: String
) : EnumValue {
  ANDROID("ANDROID"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Any raw string that matches no constant, such as "IOS", maps to UNKNOWN__ instead of
     * throwing.
     */
    fun safeValueOf(rawValue: String): SystemType = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
