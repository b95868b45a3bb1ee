package com.jalrilio.openbleam.features.core

/**
 * View contract for forms that toggle a loading indicator while submitting and are told when the
 * submission succeeds.
 */
interface BaseFormView<in P : BasePresenterContract>: BaseView<P> {

    fun setLoadingIndicator(active: Boolean)

    fun onFormSuccess()
}
