/*
 * Code-601 error for an unknown requested field; the message lists the accepted names.
 */
package com.jalrilio.openbleam.features.dory.exception

class InvalidFieldException(
    private val field: String,
    private val availableFields: List<String>
): DoryException(
    code = 601,
    message = "Unknown requested field '$field'. Available fields are : $availableFields."
)
