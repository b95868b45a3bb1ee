package com.jalrilio.openbleam.services.common.auth

import com.jalrilio.openbleam.services.common.OpenBleamServices

/**
 * Keeps the Keycloak tokens in the default shared preferences ("accessToken", "refreshToken", and
 * "expiresIn": when the access token expires, in epoch seconds).
 */
object TokenStorage {

    fun saveAll(accessToken: String?, refreshToken: String?, expiresIn: Long) {
        OpenBleamServices.savePreference("accessToken", accessToken)
        OpenBleamServices.savePreference("refreshToken", refreshToken)
        OpenBleamServices.savePreference("expiresIn", expiresIn)
    }

    fun accessToken(): String? = OpenBleamServices.getPreference("accessToken", null as String?)

    fun refreshToken(): String? = OpenBleamServices.getPreference("refreshToken", null as String?)

    fun clearAll() {
        OpenBleamServices.removePreference("accessToken")
        OpenBleamServices.removePreference("refreshToken")
        OpenBleamServices.removePreference("expiresIn")
    }
}
