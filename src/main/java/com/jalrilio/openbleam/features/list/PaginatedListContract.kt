package com.jalrilio.openbleam.features.list

import com.jalrilio.openbleam.services.common.data.response.Page

/**
 * A list loaded page by page: the view shows the items the presenter loads.
 */
interface PaginatedListContract {

    interface View<T> {

        /**
         * Page 0 replaces the items; a later page is appended.
         */
        fun notifyList(dataSet: List<T>)

        fun setLoadingIndicator(active: Boolean)

        fun setEmptyListVisibility(visible: Boolean)

        /**
         * resId takes the total as its one integer argument.
         */
        fun setListTitle(page: Page, resId: Int)

        fun setListTitle(total: Int, resId: Int)
    }

    interface Presenter<T> {

        /**
         * The page the next load asks for; 0 until a page has loaded.
         */
        val pageLoaded: Int

        /**
         * The last page the server answered, null before the first (or after resetPaging).
         */
        val lastPage: Page?

        fun resetPaging()

        /**
         * Loads what matches the search text.
         */
        fun loadData(nameText: String)

        /**
         * Loads the next page with the user's filters (none given: no filter).
         */
        fun loadData(filters: List<ListFilter>? = null)

        fun deleteItems(items: List<T>)
    }
}
