/*
 * Collects per-feature settings through a nested builder DSL and merges them into one
 * FeaturesConfiguration. Each feature method runs its own sub-builder at once and stores the
 * finished result, so calling the same method twice keeps only the last one. build() can be called
 * at any point; a feature whose method was never called gets its configuration's no-argument
 * instance.
 */
package com.jalrilio.openbleam.features.core

class FeaturesConfigurationBuilder {
    private var aboutFeatureConfiguration: AboutFeatureConfiguration? = null
    private var pastScreenFeatureConfiguration: PastScreenFeatureConfiguration? = null
    private var authenticationFeatureConfiguration: AuthenticationFeatureConfiguration? = null
    private var servicebookFeatureConfiguration: ServicebookFeatureConfiguration? = null
    private var settingsFeatureConfiguration: SettingsFeatureConfiguration? = null

    fun about(init: AboutFeatureConfigurationBuilder.() -> Unit) {
        aboutFeatureConfiguration = AboutFeatureConfigurationBuilder(init).build()
    }

    fun authentication(init: AuthenticationFeatureConfigurationBuilder.() -> Unit) {
        authenticationFeatureConfiguration = AuthenticationFeatureConfigurationBuilder(init).build()
    }

    fun pastScreen(init: PastScreenFeatureConfigurationBuilder.() -> Unit) {
        pastScreenFeatureConfiguration = PastScreenFeatureConfigurationBuilder(init).build()
    }

    fun servicebook(init: ServicebookFeatureConfigurationBuilder.() -> Unit) {
        servicebookFeatureConfiguration = ServicebookFeatureConfigurationBuilder(init).build()
    }

    fun settings(init: SettingsFeatureConfigurationBuilder.() -> Unit) {
        settingsFeatureConfiguration = SettingsFeatureConfigurationBuilder(init).build()
    }

    /**
     * The fallback applies only to feature methods that were never called; servicebook { } with
     * nothing set still stores a configuration whose formReportName is null.
     */
    fun build(): FeaturesConfiguration = FeaturesConfiguration(
        aboutFeatureConfiguration ?: AboutFeatureConfiguration(),
        authenticationFeatureConfiguration ?: AuthenticationFeatureConfiguration(),
        pastScreenFeatureConfiguration ?: PastScreenFeatureConfiguration(),
        servicebookFeatureConfiguration ?: ServicebookFeatureConfiguration(),
        settingsFeatureConfiguration ?: SettingsFeatureConfiguration()
    )
}
