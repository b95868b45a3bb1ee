package com.jalrilio.openbleam.features.auth

import androidx.annotation.StringRes
import com.jalrilio.openbleam.features.core.BasePresenter
import com.jalrilio.openbleam.features.utils.DialogUtils
import com.jalrilio.openbleam.services.common.exception.BadCredentialsException
import com.jalrilio.openbleam.services.common.exception.InvalidEmailException
import com.jalrilio.openbleam.services.common.exception.NotAvailableEmailException
import com.jalrilio.openbleam.services.common.exception.PasswordValidationException
import java.util.Locale

/**
 * Presenter of the authentication screens: country codes and the dialogs of the sign-in and sign-up
 * errors.
 */
open class BaseAuthenticationPresenter : BasePresenter() {

    /**
     * The ISO 3166 code of the country named (in the device language or in English), null if none
     * is.
     */
    fun getCountryCodeForName(name: String?): String? {
        val countryName = name?.trim() ?: return null
        return Locale.getISOCountries().firstOrNull {
            val country = Locale("", it)
            country.displayCountry.equals(countryName, true) || country.getDisplayCountry(Locale.ENGLISH).equals(countryName, true)
        }
    }

    /**
     * Shows the dialog that tells what went wrong, titled title; network, account and unknown errors
     * get the common dialogs.
     */
    fun onAuthenticationError(throwable: Throwable, @StringRes title: Int) {
        when (throwable) {
            is BadCredentialsException -> DialogUtils.showAlert(mContext, title, R.string.authentication_bad_credentials_error)
            is NotAvailableEmailException -> DialogUtils.showAlert(mContext, title, R.string.authentication_email_not_available_error)
            is InvalidEmailException -> DialogUtils.showAlert(mContext, title, R.string.authentication_email_invalid_error)
            is PasswordValidationException -> DialogUtils.showAlert(mContext, title, R.string.authentication_password_invalid_error)
            else -> onCommonError(mContext, throwable)
        }
    }
}
