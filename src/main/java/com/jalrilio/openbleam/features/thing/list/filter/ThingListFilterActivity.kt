/*
 * Filter screen for the thing list. One hook builds a ThingListFilterFragment from the current
 * filters and the other binds a presenter to that fragment.
 */
package com.jalrilio.openbleam.features.thing.list.filter

import com.jalrilio.openbleam.features.thing.base.filter.BaseListFilterActivity

class ThingListFilterActivity : BaseListFilterActivity() {

    override fun buildFragment() {
        mFragment = ThingListFilterFragment.newInstance(getFilters()!!)
    }

    override fun buildPresenter() {
        // The cast uses mFragment, so this works only after buildFragment has run.
        ThingListFilterPresenter(mFragment as ThingListFilterContract.View)
    }
}
