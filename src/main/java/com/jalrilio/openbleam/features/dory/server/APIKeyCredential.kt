/*
 * Wraps a single API key value, which may be null.
 */
package com.jalrilio.openbleam.features.dory.server

data class APIKeyCredential(val apiKey: String?)
