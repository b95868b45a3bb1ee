/*
 * Top-level configuration grouping per-feature settings, with a builder entry point and storage in
 * the services' shared preferences under one fixed key. save() writes the object, and
 * getFeaturesConfiguration or the featuresConfiguration property read it back, so each read
 * reflects the last save.
 */
package com.jalrilio.openbleam.features.core

import com.jalrilio.openbleam.features.utils.SharedPreferencesUtils
import com.jalrilio.openbleam.services.common.OpenBleamServices

data class FeaturesConfiguration(
    val about: AboutFeatureConfiguration? = null,
    val authentication: AuthenticationFeatureConfiguration? = null,
    val pastScreen: PastScreenFeatureConfiguration? = null,
    val servicebook: ServicebookFeatureConfiguration? = null,
    val settings: SettingsFeatureConfiguration? = null
)

/**
 * Runs the setup lambda on a fresh builder and builds the result. Nothing is stored until save()
 * is called.
 */
fun featuresConfiguration(setup: FeaturesConfigurationBuilder.() -> Unit): FeaturesConfiguration {
    return FeaturesConfigurationBuilder().apply { setup() }.build()
}

/**
 * Reads and rebuilds the stored object on every call, so a result held by a caller does not
 * reflect later saves.
 */
fun getFeaturesConfiguration(): FeaturesConfiguration? {
    val sharedPreferences = OpenBleamServices.getSharedPreferences()
    return SharedPreferencesUtils(sharedPreferences).getObject("FEATURE_PREFERENCES", FeaturesConfiguration::class.java)
}

/**
 * Uses the same key as getFeaturesConfiguration, and each save overwrites the previous
 * configuration.
 */
fun FeaturesConfiguration.save() {
    val sharedPreferences = OpenBleamServices.getSharedPreferences()
    SharedPreferencesUtils(sharedPreferences).putObject("FEATURE_PREFERENCES", this)
}

/**
 * The saved configuration, read on each access (null until one is saved).
 */
@get:JvmName("readFeaturesConfiguration")
val featuresConfiguration: FeaturesConfiguration?
    get() = getFeaturesConfiguration()
