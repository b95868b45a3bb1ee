/*
 * Builds a registration request from the stored credentials and the entered names, and opens the
 * terms and policy pages. signupUser runs the register call on the IO scheduler, delivers the
 * result on the main thread and switches the view's loading indicator around it. On success the
 * view is closed and an AuthenticatedUserEvent with the current user is published; errors go to
 * onCommonError.
 */
package com.jalrilio.openbleam.features.auth.signup.identity

import android.content.Context

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.features.auth.R
import com.jalrilio.openbleam.features.core.BasePresenter
import com.jalrilio.openbleam.features.event.AuthenticatedUserEvent
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.utils.openWebUrl
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.auth.inputs.RegisterUserInput

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AuthenticationSignupIdentityPresenter(val mView: AuthenticationSignupIdentityContract.View,
                                            private val credentialsEmail: String,
                                            private val credentialsPassword: String) : BasePresenter(), AuthenticationSignupIdentityContract.Presenter {

    companion object {
        private val LOG: Logger = Adele.getLogger(AuthenticationSignupIdentityPresenter::class.java.name)
    }

    init {
        // The presenter registers itself with the view as soon as it is built, before start runs.
        mView.setPresenter(this)
    }

    override fun start(context: Context) {
        super.start(context)
        LOG.i()
    }

    override fun signupUser(firstName: String, lastName: String, answer: Int?) {
        LOG.i()
        // The first argument is always the literal "manager". Email and password come from the
        // constructor, and the names are set afterwards.
        val input = RegisterUserInput("manager", credentialsEmail, credentialsPassword)
        input.firstName = firstName
        input.lastName = lastName
        mDisposable.add(OpenBleamAuth.getInstance().register(input)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mView.setLoadingIndicator(true) }
                .doFinally { mView.setLoadingIndicator(false) }
                .subscribe({
                    LOG.i()
                    // The view is told to finish before the event is published, and the event
                    // reads currentUser only after registration has succeeded.
                    mView.onFormSuccess()
                    RxBus.publish(AuthenticatedUserEvent(OpenBleamAuth.getInstance().currentUser))
                }, { onCommonError(mContext, it) }))
    }

    override fun openTerms() {
        LOG.i()
        openWebUrl(mContext, mContext.getString(R.string.signup_terms_url))
    }

    override fun openPolicy() {
        LOG.i()
        openWebUrl(mContext, mContext.getString(R.string.signup_policy_url))
    }
}
