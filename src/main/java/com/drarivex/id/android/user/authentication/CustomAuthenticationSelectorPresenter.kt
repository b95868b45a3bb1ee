/*
 * Routes the selector's three actions: sign-in and sign-up move the view along navigation-graph
 * actions, while more information opens TutorialActivity as a separate activity. The constructor
 * attaches itself to the view it receives.
 */
package com.drarivex.id.android.user.authentication

import com.drarivex.id.android.user.R
import com.jalrilio.openbleam.features.tutorial.TutorialActivity
import com.jalrilio.openbleam.features.core.BasePresenter

class CustomAuthenticationSelectorPresenter(private val mView: CustomAuthenticationSelectorContract.View) :
    BasePresenter(),
    CustomAuthenticationSelectorContract.Presenter {

    init {
        mView.setPresenter(this)
    }

    override fun openSigninScreen() {
        mView.navigate(R.id.action_selector_screen_to_signin_screen)
    }

    override fun openSignupScreen() {
        mView.navigate(R.id.action_selector_screen_to_signup_screen)
    }

    override fun openMoreInformationScreen() {
        mContext.startActivity<TutorialActivity> {}
    }
}
