package com.jalrilio.openbleam.services.common.auth

/**
 * Keycloak token endpoint answer, filled by Gson.
 */
class TokenBodyResponse(val access_token: String?, val refresh_token: String?, val expires_in: Long)
