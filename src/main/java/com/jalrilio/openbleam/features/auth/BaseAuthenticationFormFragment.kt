/*
 * Base for the authentication forms. After inflating, each subclass fills in the field and layout
 * references its screen has, and the shared methods act only on the non-null ones. The presenter
 * drives the form through the view: setLoadingIndicator locks the text fields for the length of a
 * request, and setFieldError sends a validation message to the layout of the named field.
 */
package com.jalrilio.openbleam.features.auth

import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.jalrilio.openbleam.features.core.BasePresenterContract

/**
 * An authentication form: the subclass binds the fields its layout has; the others stay null.
 */
@Suppress("PropertyName")
abstract class BaseAuthenticationFormFragment<P : BasePresenterContract> : BaseAuthenticationFragment<P>(),
    BaseAuthenticationFormView<P> {

    /**
     * Stays null when a subclass's layout lacks the field. Every use goes through a safe call, so
     * an absent field is skipped.
     */
    var editText_email: EditText? = null
    var editText_password: EditText? = null
    var editText_firstname: EditText? = null
    var editText_lastname: EditText? = null
    var editText_phone: EditText? = null
    var editText_country: EditText? = null
    var inputLayout_email: TextInputLayout? = null
    var inputLayout_password: TextInputLayout? = null
    var inputLayout_first_name: TextInputLayout? = null
    var inputLayout_last_name: TextInputLayout? = null
    var inputLayout_phone: TextInputLayout? = null
    var inputLayout_country: TextInputLayout? = null

    /**
     * The fields are locked while a request runs.
     */
    override fun setLoadingIndicator(active: Boolean) {
        setCommonLoadingIndicator(active)
        listOf(editText_email, editText_password, editText_firstname, editText_lastname, editText_phone, editText_country)
            .forEach { it?.isEnabled = !active }
    }

    override fun setFieldError(field: AuthenticationForm.Field, error: Int?) {
        val inputLayout = when (field) {
            AuthenticationForm.Field.EMAIL -> inputLayout_email
            AuthenticationForm.Field.PASSWORD -> inputLayout_password
            AuthenticationForm.Field.FIRST_NAME -> inputLayout_first_name
            AuthenticationForm.Field.LAST_NAME -> inputLayout_last_name
            AuthenticationForm.Field.COUNTRY -> inputLayout_country
            AuthenticationForm.Field.PHONE -> inputLayout_phone
        }
        // A message shows under the field. Null clears the text, and the next line also turns the
        // error display off. A field whose layout was never bound, such as PHONE on the sign-in
        // form, shows nothing.
        inputLayout?.error = error?.let { getString(it) }
        if (error == null) inputLayout?.isErrorEnabled = false
    }
}
