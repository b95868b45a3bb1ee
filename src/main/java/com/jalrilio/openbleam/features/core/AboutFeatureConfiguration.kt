/*
 * Holds optional about-screen settings, each defaulting to null; libVersion is the only var and
 * can be changed after construction.
 */
package com.jalrilio.openbleam.features.core

data class AboutFeatureConfiguration(
        val resMainImage: Int? = null,
        val appVersion: String? = null,
        var libVersion: String? = null,
        val termsNCondition: Int? = null,
        val companyName: Int? = null,
        val contactUs: Int? = null,
        val website: Int? = null,
        val twitter: Int? = null,
        val youtube: Int? = null,
        val linkedIn: Int? = null
)
