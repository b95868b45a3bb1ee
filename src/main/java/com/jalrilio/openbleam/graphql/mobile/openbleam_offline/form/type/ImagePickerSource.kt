/*
 * Image sources CAMERA and GALLERY, keyed by raw wire string; safeValueOf turns anything else into
 * UNKNOWN__ instead of failing.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.type

import com.apollographql.apollo.api.EnumValue

enum class ImagePickerSource(
  override val rawValue: String
) : EnumValue {
  CAMERA("CAMERA"),
  GALLERY("GALLERY"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): ImagePickerSource = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
