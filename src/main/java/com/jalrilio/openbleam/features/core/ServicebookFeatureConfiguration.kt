/*
 * Servicebook settings; the default report name applies only when the argument is omitted, not
 * when null is passed.
 */
package com.jalrilio.openbleam.features.core

data class ServicebookFeatureConfiguration(
    val formReportName: String? = "report:jalrilio-form.pdf"
)
