package com.jalrilio.openbleam.features.auth

import com.jalrilio.openbleam.features.core.BaseFragment

/**
 * A screen of the authentication flow, shown in the [AuthenticationActivity] navigation host.
 */
abstract class BaseAuthenticationFragment<P> : BaseFragment<P>()
