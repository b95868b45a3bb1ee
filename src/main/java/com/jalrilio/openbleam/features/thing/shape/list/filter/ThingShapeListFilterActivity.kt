/*
 * Supplies the shape filter fragment, built from the current filters, and its presenter.
 */
package com.jalrilio.openbleam.features.thing.shape.list.filter

import com.jalrilio.openbleam.features.thing.base.filter.BaseListFilterActivity

class ThingShapeListFilterActivity : BaseListFilterActivity() {
    override fun buildFragment() {
        mFragment = ThingShapeListFilterFragment.newInstance(getFilters()!!)
    }

    override fun buildPresenter() {
        // The presenter is not kept here, because its init passes itself to the view through
        // setPresenter.
        ThingShapeListFilterPresenter(mFragment as ThingShapeListFilterContract.View)
    }
}
