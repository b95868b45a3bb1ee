/*
 * Collects about-screen settings through a configuration block that runs at construction, then
 * build copies them into an AboutFeatureConfiguration.
 */
package com.jalrilio.openbleam.features.core

class AboutFeatureConfigurationBuilder(init: AboutFeatureConfigurationBuilder.() -> Unit) {

    var resMainImage: Int? = null
    var appVersion: String? = null
    var termsNCondition: Int? = null
    var companyName: Int? = null
    var contactUs: Int? = null
    var website: Int? = null
    var twitter: Int? = null
    var youtube: Int? = null
    var linkedIn: Int? = null
    private var libVersion: String? = null

    init {
        init()
    }

    /**
     * The arguments are positional and follow the data class's constructor order, so reordering
     * either side would swap values without any error.
     */
    fun build() = AboutFeatureConfiguration(resMainImage, appVersion, libVersion, termsNCondition, companyName, contactUs, website, twitter, youtube, linkedIn)
}
