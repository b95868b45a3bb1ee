/*
 * Holds the past screen's toolbar settings; toolbar stays null unless the builder's toolbar block
 * ran.
 */
package com.jalrilio.openbleam.features.core

data class PastScreenFeatureConfiguration(
    val toolbar: ToolbarFeatureConfiguration? = null
)
