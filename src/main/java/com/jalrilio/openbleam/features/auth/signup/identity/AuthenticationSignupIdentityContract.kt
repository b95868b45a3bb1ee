/*
 * Declares the view and presenter pair for the signup identity step, where the user enters a first
 * and last name, picks an answer and can open the terms or policy.
 */
package com.jalrilio.openbleam.features.auth.signup.identity

import com.jalrilio.openbleam.features.core.BaseFormView
import com.jalrilio.openbleam.features.core.BasePresenterContract

interface AuthenticationSignupIdentityContract {

    interface View : BaseFormView<Presenter>

    interface Presenter : BasePresenterContract {

        fun signupUser(firstName: String, lastName: String, answer: Int?)

        fun openTerms()

        fun openPolicy()

    }

}
