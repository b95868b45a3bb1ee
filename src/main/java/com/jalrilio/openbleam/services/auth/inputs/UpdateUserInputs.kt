package com.jalrilio.openbleam.services.auth.inputs

import org.json.JSONObject
import java.net.URI

/**
 * Profile update; a null id means the signed-in user.
 */
class UpdateUserInputs(
    val id: URI?,
    val firstName: String,
    val lastName: String,
    val externalId: String? = null,
    val country: String? = null,
    val phone: String? = null,
    val additionalProperties: JSONObject? = null
)
