/*
 * Collects authentication settings through a DSL lambda that runs in the constructor, then copies
 * them into an AuthenticationFeatureConfiguration when build() is called.
 */
package com.jalrilio.openbleam.features.core

class AuthenticationFeatureConfigurationBuilder(init: AuthenticationFeatureConfigurationBuilder.() -> Unit) {
    var isSignupEnabled: Boolean? = null
    var isForgotPasswordEnabled: Boolean? = null
    var isSigninAccountEnabled: Boolean? = null
    var defaultTenant: String? = null
    var termsNCondition: Int? = null
    var resBackgroundImage: Int? = null
    var resSigninFormImage: Int? = null
    private var toolbar: ToolbarFeatureConfiguration? = null

    init {
        // The lambda runs before the constructor returns, so it sees every field at null. The
        // fields stay public vars, so assignments made after construction still reach build().
        init()
    }

    /**
     * Builds the toolbar right away from its own DSL block. Calling this again replaces the
     * earlier toolbar.
     */
    fun toolbar(init: ToolbarConfigurationBuilder.() -> Unit) {
        toolbar = ToolbarConfigurationBuilder(init).build()
    }

    /**
     * Passes every field by position, nulls included, so unset flags come out null rather than the
     * data class's false defaults. The order must match the constructor's parameters.
     */
    fun build(): AuthenticationFeatureConfiguration =
        AuthenticationFeatureConfiguration(
            isSignupEnabled,
            isForgotPasswordEnabled,
            isSigninAccountEnabled,
            defaultTenant,
            termsNCondition,
            resBackgroundImage,
            resSigninFormImage,
            toolbar
        )
}
