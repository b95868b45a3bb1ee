/*
 * Presenter for the filter screen that registers itself with its view on construction. On search
 * it publishes the chosen filters as an OnThingFiltersEvent on RxBus, then asks the view to close,
 * so subscribers get the filters as the screen goes away.
 */
package com.jalrilio.openbleam.features.thing.list.filter

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.features.core.BasePresenter
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.list.ListFilter
import com.jalrilio.openbleam.features.thing.base.filter.BaseThingListFilterContract

class ThingListFilterPresenter(
    private val mView: ThingListFilterContract.View
) : BasePresenter(), BaseThingListFilterContract.Presenter {

    companion object {
        private val LOG: Logger = Adele.getLogger(javaClass.name)
    }

    init {
        mView.setPresenter(this)
    }

    override fun search(filters: List<ListFilter>) {
        LOG.i()
        RxBus.publish(OnThingFiltersEvent(filters))
        mView.closeView()
    }
}
