/*
 * Barcode formats a barcode component may accept, each paired with its raw wire string.
 */
package com.jalrilio.openbleam.graphql.mobile.openbleam_offline.form.type

import com.apollographql.apollo.api.EnumValue

enum class BarcodeType(
  override val rawValue: String
) : EnumValue {
  AZTEC("AZTEC"),
  CODE_128("CODE_128"),
  CODE_39("CODE_39"),
  CODE_93("CODE_93"),
  DATA_MATRIX("DATA_MATRIX"),
  EAN_13("EAN_13"),
  EAN_8("EAN_8"),
  ITF("ITF"),
  PDF_417("PDF_417"),
  QR("QR"),
  UPC_E("UPC_E"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Case-sensitive linear search of values(); e.g. "qr" yields UNKNOWN__, not QR, and no
     * exception is thrown.
     */
    fun safeValueOf(rawValue: String): BarcodeType = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
