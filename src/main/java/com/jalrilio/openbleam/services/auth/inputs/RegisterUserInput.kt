package com.jalrilio.openbleam.services.auth.inputs

import org.json.JSONObject
import java.net.URI

/**
 * Sign-up parameters: the account (tenant) to register in, the credentials and the optional profile.
 */
class RegisterUserInput(val account: String, val email: String, val password: String) {
    var firstName: String? = null
    var lastName: String? = null
    var phone: String? = null
    var country: String? = null
    var additionalProperties: JSONObject? = null
    var labels: List<String>? = null
    var externalId: String? = null
    var workspaceIds: List<URI>? = null
}
