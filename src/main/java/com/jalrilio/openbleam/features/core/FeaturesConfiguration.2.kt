package com.jalrilio.openbleam.features.core

import com.jalrilio.openbleam.features.utils.SharedPreferencesUtils
import com.jalrilio.openbleam.services.common.OpenBleamServices

fun featuresConfiguration(setup: FeaturesConfigurationBuilder.() -> Unit): FeaturesConfiguration {
    return FeaturesConfigurationBuilder().apply { setup() }.build()
}

/**
 * Reads the same "FEATURE_PREFERENCES" key that save writes. Renaming only one of the two keys
 * would stop saved configurations from loading.
 */
fun getFeaturesConfiguration(): FeaturesConfiguration {
    val sharedPreferences = OpenBleamServices.getSharedPreferences()
    return SharedPreferencesUtils(sharedPreferences).getObject("FEATURE_PREFERENCES", FeaturesConfiguration::class.java)
}

fun save(configuration: FeaturesConfiguration) {
    val sharedPreferences = OpenBleamServices.getSharedPreferences()
    SharedPreferencesUtils(sharedPreferences).putObject("FEATURE_PREFERENCES", configuration)
}
