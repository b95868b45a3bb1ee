package com.jalrilio.openbleam.features.list

/**
 * A list row holding either a header title or a data object.
 */
interface BasePaginatedListItemContract {

    fun data(): Any?
}

open class BasePaginatedListItem<T>(open val headerTitle: String?, open val data: T?) : BasePaginatedListItemContract {

    /**
     * A null or empty title counts as no header, so the row shows its data.
     */
    fun isHeaderItem(): Boolean = !headerTitle.isNullOrEmpty()

    override fun data(): Any? = data
}
