/*
 * Declares the view and presenter pair for the selector screen, where the presenter offers one
 * action for each destination the screen links to.
 */
package com.drarivex.id.android.user.authentication

import com.jalrilio.openbleam.features.core.BasePresenterContract
import com.jalrilio.openbleam.features.core.BaseView

interface CustomAuthenticationSelectorContract {
    interface View : BaseView<Presenter>

    interface Presenter : BasePresenterContract {
        fun openSigninScreen()

        fun openSignupScreen()

        fun openMoreInformationScreen()
    }
}
