/*
 * Settings-screen options: two flags and two activity class names held as fully qualified strings;
 * every field is nullable, and the defaults are used only when an argument is omitted.
 */
package com.jalrilio.openbleam.features.core

data class SettingsFeatureConfiguration(
    val isPushNotificationEnabled: Boolean? = false,
    val aboutActivityClassName: String? = "com.jalrilio.openbleam.features.about.AboutActivity",
    val tutorialActivityClassName: String? = "com.jalrilio.openbleam.features.tutorial.TutorialActivity",
    val isDataTransferEnabled: Boolean? = false
)
