/*
 * Binds the shape filter view and presenter to the base thing-list filter contracts and adds no
 * members.
 */
package com.jalrilio.openbleam.features.thing.shape.list.filter

import com.jalrilio.openbleam.features.thing.base.filter.BaseThingListFilterContract

interface ThingShapeListFilterContract {
    interface View : BaseThingListFilterContract.View

    interface Presenter : BaseThingListFilterContract.Presenter
}
