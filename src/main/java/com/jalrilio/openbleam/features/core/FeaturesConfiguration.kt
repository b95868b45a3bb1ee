package com.jalrilio.openbleam.features.core

/**
 * Each feature section is optional; null means that feature was given no configuration.
 */
data class FeaturesConfiguration(
    val about: AboutFeatureConfiguration? = null,
    val authentication: AuthenticationFeatureConfiguration? = null,
    val pastScreen: PastScreenFeatureConfiguration? = null,
    val servicebook: ServicebookFeatureConfiguration? = null,
    val settings: SettingsFeatureConfiguration? = null
)
