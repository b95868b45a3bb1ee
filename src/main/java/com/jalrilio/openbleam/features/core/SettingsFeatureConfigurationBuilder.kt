/*
 * Builds a SettingsFeatureConfiguration after running the caller's block during construction.
 */
package com.jalrilio.openbleam.features.core

class SettingsFeatureConfigurationBuilder(init: ((SettingsFeatureConfigurationBuilder) -> Unit)) {

    /**
     * Only tutorialActivityClassName is writable from the block; these three private fields are
     * never assigned here, so build() passes null for them, and both flags come out null rather
     * than false.
     */
    private var isPushNotificationEnabled: Boolean? = null
    private var aboutActivityClassName: String? = null
    var tutorialActivityClassName: String? = null
    private var isDataTransferEnabled: Boolean? = null

    init {
        init.invoke(this)
    }

    fun build(): SettingsFeatureConfiguration = SettingsFeatureConfiguration(isPushNotificationEnabled, aboutActivityClassName, tutorialActivityClassName, isDataTransferEnabled)
}
