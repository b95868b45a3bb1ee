/*
 * Immutable settings for the authentication screens: feature flags, a default tenant, resource ids
 * and an optional toolbar. The flags default to false only when a caller omits them.
 */
package com.jalrilio.openbleam.features.core

data class AuthenticationFeatureConfiguration(
    val isSignupEnabled: Boolean? = false,
    val isForgotPasswordEnabled: Boolean? = false,
    val isSigninAccountEnabled: Boolean? = false,
    val defaultTenant: String? = null,
    val termsNCondition: Int? = null,
    val resBackgroundImage: Int? = null,
    val resSigninFormImage: Int? = null,
    val toolbar: ToolbarFeatureConfiguration? = null
)
