package com.jalrilio.openbleam.features.thing.list.filter

import com.jalrilio.openbleam.features.thing.base.filter.BaseListFilterActivity
import com.jalrilio.openbleam.features.thing.base.filter.BaseThingListFilterContract

class ThingListFilterActivity : BaseListFilterActivity() {

    override fun buildFragment() {
        mFragment = ThingListFilterFragment.newInstance(getFilters()!!) as BaseThingListFilterContract.View
    }

    override fun buildPresenter() {
        // The presenter is not stored here. The cast throws if mFragment is null or not this
        // contract's View.
        ThingListFilterPresenter(mFragment as ThingListFilterContract.View)
    }
}
