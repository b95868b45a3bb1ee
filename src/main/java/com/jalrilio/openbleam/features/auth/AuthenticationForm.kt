package com.jalrilio.openbleam.features.auth

import android.util.Patterns

/**
 * The values of an authentication form, each followed by whether that field must be filled in.
 */
data class AuthenticationForm(
    val email: String, val isEmailRequired: Boolean,
    val password: String, val isPasswordRequired: Boolean,
    val firstName: String?, val isFirstNameRequired: Boolean,
    val lastName: String?, val isLastNameRequired: Boolean,
    val country: String?, val isCountryRequired: Boolean,
    val phone: String?, val isPhoneRequired: Boolean
) {
    enum class Field { EMAIL, PASSWORD, FIRST_NAME, LAST_NAME, COUNTRY, PHONE }
}

/**
 * Flags each required field left blank and an email that is not one; clears the error of every other
 * field.
 * @return true when the form can be sent
 */
fun isFormValid(view: BaseAuthenticationFormView<*>, form: AuthenticationForm): Boolean {
    var valid = true
    fun check(field: AuthenticationForm.Field, value: String?, required: Boolean, error: Int?) {
        val fieldError = if (required && value.isNullOrBlank()) R.string.common_form_field_mandatory_error else error
        if (fieldError != null) valid = false
        view.setFieldError(field, fieldError)
    }
    check(AuthenticationForm.Field.EMAIL, form.email, form.isEmailRequired,
        if (form.email.isBlank() || Patterns.EMAIL_ADDRESS.matcher(form.email.trim()).matches()) null
        else R.string.authentication_email_invalid_error)
    check(AuthenticationForm.Field.PASSWORD, form.password, form.isPasswordRequired, null)
    check(AuthenticationForm.Field.FIRST_NAME, form.firstName, form.isFirstNameRequired, null)
    check(AuthenticationForm.Field.LAST_NAME, form.lastName, form.isLastNameRequired, null)
    check(AuthenticationForm.Field.COUNTRY, form.country, form.isCountryRequired, null)
    check(AuthenticationForm.Field.PHONE, form.phone, form.isPhoneRequired, null)
    return valid
}
