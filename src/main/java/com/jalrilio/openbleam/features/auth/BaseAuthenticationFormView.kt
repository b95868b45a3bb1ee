package com.jalrilio.openbleam.features.auth

import androidx.annotation.StringRes
import com.jalrilio.openbleam.features.core.BaseFormView
import com.jalrilio.openbleam.features.core.BasePresenterContract

/**
 * A form of the authentication screens: [isFormValid] reports each field's error through it.
 */
interface BaseAuthenticationFormView<in P : BasePresenterContract> : BaseFormView<P> {

    /**
     * Shows the error under the field, or clears it when error is null.
     */
    fun setFieldError(field: AuthenticationForm.Field, @StringRes error: Int?)
}
