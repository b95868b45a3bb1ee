/*
 * Handles a signup submission: it builds a registration request from the form and company,
 * validates both, and registers the user. It then logs in with the same credentials and tells the
 * view to finish. Registration and login run on the io scheduler, and their results are observed
 * on the main thread, so every view callback runs on the UI thread. The loading indicator stays on
 * from the start of registration until login ends, and a registration error also turns it off.
 */
package com.drarivex.id.android.user.authentication

import com.jalrilio.openbleam.features.auth.AuthenticationForm
import com.jalrilio.openbleam.features.auth.BaseAuthenticationPresenter
import com.jalrilio.openbleam.features.auth.isFormValid
import com.jalrilio.openbleam.features.scanner.R
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.auth.inputs.AuthenticateUserInput
import com.jalrilio.openbleam.services.auth.inputs.RegisterUserInput
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class CustomAuthenticationSignupPresenter(private val mView: CustomAuthenticationSignupContract.View) : BaseAuthenticationPresenter(), CustomAuthenticationSignupContract.Presenter {


    init {
        mView.setPresenter(this)
    }

    override fun signUpUser(form: AuthenticationForm, company: String) {
        // The constructor takes the fixed account string, the email and the password;
        // authenticateUser reads all three back from this object.
        val userInput = RegisterUserInput("drarivex", form.email, form.password)
        userInput.firstName = form.firstName
        userInput.lastName = form.lastName
        userInput.phone = form.phone
        // The form holds a country name, which the base presenter's helper converts to a code.
        userInput.country = getCountryCodeForName(form.country)
        // A blank company never reaches the server, because mandatoryCustomFieldsValidation then
        // blocks the request.
        if (!company.isBlank()) {
            userInput.additionalProperties = JSONObject().put("company", company)
        }

        userInput.labels = listOf("VALIDE")
        // Both validations run so every field error is shown at once
        val formValid = isFormValid(mView, form)
        // Unlike formValid, this returns true on failure. For example, a company of " " gives true
        // and no request is sent.
        val hasValidationError = mandatoryCustomFieldsValidation(mView, company)
        if (formValid && !hasValidationError) {
            // On success, the loader is deliberately left on; authenticateUser's doFinally turns
            // it off, so the loading state runs unbroken across both calls.
            mDisposable.add(OpenBleamAuth.getInstance().register(userInput)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { mView.setLoadingIndicator(true) }
                    .doOnError { throwable ->
                        onAuthenticationError(throwable, R.string.signup_title)
                        mView.setLoadingIndicator(false)
                    }
                    .doOnSuccess { authenticateUser(userInput) }
                    .subscribe())
        }
    }

    /**
     * Logs in with the account, email and password just registered, with rememberMe and additional
     * properties both turned on.
     */
    private fun authenticateUser(registerUserInput: RegisterUserInput) {
        val userInput = AuthenticateUserInput.Builder()
                .account(registerUserInput.account)
                .email(registerUserInput.email)
                .password(registerUserInput.password)
                .rememberMe(true)
                .withAdditionalProperties(true)
                .build()
        mDisposable.add(OpenBleamAuth.getInstance().authenticate(userInput)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mView.setLoadingIndicator(true) }
                .doFinally { mView.setLoadingIndicator(false) }
                .doOnError { throwable -> onAuthenticationError(throwable, R.string.signup_title) }
                .doOnSuccess { mView.onFormSuccess() }
                .subscribe())
    }

    /**
     * Shows or clears the company error on every submit, so an error from an earlier attempt goes
     * away once a company is entered.
     */
    private fun mandatoryCustomFieldsValidation(view: CustomAuthenticationSignupContract.View, company: String): Boolean {
        var hasValidationError = false
        if (company.isBlank()) {
            view.companyIsMandatory()
            hasValidationError = true
        } else {
            view.clearCompanyError()
        }
        return hasValidationError
    }
}
