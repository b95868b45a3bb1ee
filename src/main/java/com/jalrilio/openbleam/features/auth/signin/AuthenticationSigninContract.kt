/*
 * Sign-in contract. The view is an authentication form that is also told when a reset email has
 * gone out. The presenter takes the account and a form for both of its actions.
 */
package com.jalrilio.openbleam.features.auth.signin

import com.jalrilio.openbleam.features.auth.AuthenticationForm
import com.jalrilio.openbleam.features.auth.BaseAuthenticationFormView
import com.jalrilio.openbleam.features.core.BasePresenterContract

interface AuthenticationSigninContract {

    interface View : BaseAuthenticationFormView<Presenter> {

        /**
         * The reset link was sent to the email.
         */
        fun onForgottenPasswordSent()
    }

    interface Presenter : BasePresenterContract {

        fun signIn(account: String, authenticationForm: AuthenticationForm)

        fun resetForgottenPassword(account: String, authenticationForm: AuthenticationForm)
    }
}
