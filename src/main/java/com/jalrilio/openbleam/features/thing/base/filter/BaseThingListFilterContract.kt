/*
 * Pairs a filter view that can close itself with a presenter that runs a search over the chosen
 * filters.
 */
package com.jalrilio.openbleam.features.thing.base.filter

import com.jalrilio.openbleam.features.core.BasePresenterContract
import com.jalrilio.openbleam.features.core.BaseView
import com.jalrilio.openbleam.features.list.ListFilter

interface BaseThingListFilterContract {

    interface View : BaseView<Presenter> {

        fun closeView()

    }

    interface Presenter : BasePresenterContract {

        fun search(filters: List<ListFilter>)

    }

}
