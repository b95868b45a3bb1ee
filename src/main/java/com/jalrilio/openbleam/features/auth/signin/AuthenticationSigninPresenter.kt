/*
 * Presenter of the sign-in screen. Both actions first run isFormValid, which reports field errors
 * to the view and stops the call. The request then runs on the IO scheduler, and its outcome is
 * delivered on the main thread. Each subscription is kept in mDisposable and turns the view's
 * loading state on and off around the request. Errors go to onAuthenticationError with the
 * action's title.
 */
package com.jalrilio.openbleam.features.auth.signin

import com.jalrilio.openbleam.features.auth.AuthenticationForm
import com.jalrilio.openbleam.features.auth.BaseAuthenticationPresenter
import com.jalrilio.openbleam.features.auth.R
import com.jalrilio.openbleam.features.auth.isFormValid
import com.jalrilio.openbleam.features.event.AuthenticatedUserEvent
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.auth.inputs.AuthenticateUserInput
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AuthenticationSigninPresenter(private val mView: AuthenticationSigninContract.View) : BaseAuthenticationPresenter(),
    AuthenticationSigninContract.Presenter {

    init {
        mView.setPresenter(this)
    }

    /**
     * Signs in with Keycloak then reads the user; success publishes the signed-in user.
     */
    override fun signIn(account: String, authenticationForm: AuthenticationForm) {
        if (!isFormValid(mView, authenticationForm)) return
        // The email is trimmed before sending; the password goes as typed.
        val input = AuthenticateUserInput.Builder()
            .account(account)
            .email(authenticationForm.email.trim())
            .password(authenticationForm.password)
            .rememberMe(true)
            .withAdditionalProperties(true)
            .build()
        // doFinally runs on success, on error and on disposal, so the fields are unlocked in every
        // case.
        mDisposable.add(OpenBleamAuth.getInstance().authenticate(input)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { mView.setLoadingIndicator(true) }
            .doFinally { mView.setLoadingIndicator(false) }
            .subscribe({
                // The screen is told first; then the user is published to the screens listening on
                // the bus.
                mView.onFormSuccess()
                RxBus.publish(AuthenticatedUserEvent(it))
            }, { onAuthenticationError(it, R.string.signin_title) }))
    }

    /**
     * Asks the server to email a reset link; only the email is needed.
     */
    override fun resetForgottenPassword(account: String, authenticationForm: AuthenticationForm) {
        // The copy drops the password requirement, so an empty password field does not block the
        // reset.
        if (!isFormValid(mView, authenticationForm.copy(isPasswordRequired = false))) return
        mDisposable.add(OpenBleamAuth.getInstance().resetForgottenPassword(account, authenticationForm.email.trim())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { mView.setLoadingIndicator(true) }
            .doFinally { mView.setLoadingIndicator(false) }
            .subscribe({ mView.onForgottenPasswordSent() }, { onAuthenticationError(it, R.string.signin_forgot_password) }))
    }
}
