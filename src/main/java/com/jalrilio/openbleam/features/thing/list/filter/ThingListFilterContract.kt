/*
 * Thing filter contract whose View adds nothing to the base filter View.
 */
package com.jalrilio.openbleam.features.thing.list.filter

import com.jalrilio.openbleam.features.thing.base.filter.BaseThingListFilterContract

interface ThingListFilterContract : BaseThingListFilterContract {

    interface View : BaseThingListFilterContract.View

}
