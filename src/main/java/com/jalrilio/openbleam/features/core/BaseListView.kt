package com.jalrilio.openbleam.features.core

/**
 * A screen showing a list of T: loading state, empty state and the items.
 */
interface BaseListView<P, T> : BaseView<P> {

    fun setLoadingIndicator(active: Boolean)

    fun setEmptyListVisibility(visible: Boolean)

    fun notifyList(dataSet: List<T>)
}
