/*
 * Holds the default and extra API key scheme names, matched case-insensitively.
 */
package com.jalrilio.openbleam.features.dory.server

class APIKeyAuthSchemes(val defaultScheme: String, vararg additionalSchemes: String) {
    private val schemes: Set<String> = (arrayOf(defaultScheme) + additionalSchemes).toSet()
    /**
     * Lowercased once, so contains matches "KEY" against a registered "Key".
     */
    private val schemesLowerCase: Set<String> = schemes.map { it.toLowerCase() }.toSet()

    fun contains(scheme: String) = scheme.toLowerCase() in schemesLowerCase
}
