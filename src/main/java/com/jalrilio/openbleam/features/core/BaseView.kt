package com.jalrilio.openbleam.features.core

/**
 * A screen bound to its presenter; navigate follows a navigation action or destination id.
 */
interface BaseView<in P> {

    fun setPresenter(presenter: P)

    fun navigate(resId: Int)
}
