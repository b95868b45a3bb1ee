/*
 * Builds a PastScreenFeatureConfiguration; the constructor runs the caller's block against this
 * builder, so build() is ready right after construction.
 */
package com.jalrilio.openbleam.features.core

class PastScreenFeatureConfigurationBuilder(init: ((PastScreenFeatureConfigurationBuilder) -> Unit)) {

    private var toolbar: ToolbarFeatureConfiguration? = null

    init {
        init.invoke(this)
    }

    /**
     * Each call replaces any earlier toolbar; with no call, build() passes null.
     */
    fun toolbar(init: ToolbarConfigurationBuilder.() -> Unit) {
        toolbar = ToolbarConfigurationBuilder(init).build()
    }

    fun build(): PastScreenFeatureConfiguration = PastScreenFeatureConfiguration(toolbar)
}
