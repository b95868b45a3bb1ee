/*
 * Declares the sign-up contract. The presenter receives the shared authentication form plus a
 * separate company string, and the view can mark the company field as required or clear that
 * error.
 */
package com.drarivex.id.android.user.authentication

import com.jalrilio.openbleam.features.auth.AuthenticationForm
import com.jalrilio.openbleam.features.auth.BaseAuthenticationFormView
import com.jalrilio.openbleam.features.core.BasePresenterContract

interface CustomAuthenticationSignupContract {
    interface View : BaseAuthenticationFormView<Presenter> {
        fun companyIsMandatory()
        fun clearCompanyError()
    }

    interface Presenter : BasePresenterContract {
        fun signUpUser(authenticationForm: AuthenticationForm, company: String)
    }
}
