/*
 * Toolbar appearance values as Int; both default to null, meaning not set.
 */
package com.jalrilio.openbleam.features.core

data class ToolbarFeatureConfiguration(
    val foregroundColor: Int? = null,
    val resBackgroundImage: Int? = null
)
