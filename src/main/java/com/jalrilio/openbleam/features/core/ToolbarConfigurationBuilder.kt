/*
 * Builds a ToolbarFeatureConfiguration; the block runs in the constructor and can set
 * foregroundColor.
 */
package com.jalrilio.openbleam.features.core

class ToolbarConfigurationBuilder(init: ((ToolbarConfigurationBuilder) -> Unit)) {

    var foregroundColor: Int? = null
    /**
     * Not writable from the block, so build() always passes null for it.
     */
    private var resBackgroundImage: Int? = null

    init {
        init.invoke(this)
    }

    fun build(): ToolbarFeatureConfiguration = ToolbarFeatureConfiguration(foregroundColor, resBackgroundImage)
}
