/*
 * Builds a ServicebookFeatureConfiguration from the caller's block, which runs during
 * construction.
 */
package com.jalrilio.openbleam.features.core

class ServicebookFeatureConfigurationBuilder(init: ((ServicebookFeatureConfigurationBuilder) -> Unit)) {

    var formReportName: String? = null

    init {
        init.invoke(this)
    }

    /**
     * An unset formReportName is passed as null, replacing the data class default rather than
     * falling back to it.
     */
    fun build(): ServicebookFeatureConfiguration = ServicebookFeatureConfiguration(formReportName)
}
