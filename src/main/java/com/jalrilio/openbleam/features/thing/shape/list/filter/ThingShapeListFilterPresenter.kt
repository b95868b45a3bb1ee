/*
 * Handles the shape filter screen's search. It registers itself with its view when built. On
 * search it publishes the filters as an OnThingShapeFiltersEvent on RxBus, then closes the view.
 */
package com.jalrilio.openbleam.features.thing.shape.list.filter

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.features.core.BasePresenter
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.list.ListFilter

class ThingShapeListFilterPresenter(private val mView: ThingShapeListFilterContract.View)
    : BasePresenter(), ThingShapeListFilterContract.Presenter {
    init {
        mView.setPresenter(this)
    }

    override fun search(filters: List<ListFilter>) {
        LOG.i()
        RxBus.publish(OnThingShapeFiltersEvent(filters))
        mView.closeView()
    }

    companion object {
        private val LOG: Logger = Adele.getLogger(javaClass.name)
    }
}
