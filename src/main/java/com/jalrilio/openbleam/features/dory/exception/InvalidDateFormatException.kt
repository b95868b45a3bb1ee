/*
 * Code-600 error whose message names the field and its badly formatted date.
 */
package com.jalrilio.openbleam.features.dory.exception

class InvalidDateFormatException(
    private val field: String,
    private val value: String
): DoryException(
    code = 600,
    message = "The field $field ($value) has invalid date format."
)
