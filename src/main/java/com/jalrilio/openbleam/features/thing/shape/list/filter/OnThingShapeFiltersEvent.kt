/*
 * Carries the chosen filters, published on RxBus by ThingShapeListFilterPresenter.search.
 */
package com.jalrilio.openbleam.features.thing.shape.list.filter

import com.jalrilio.openbleam.features.list.ListFilter

data class OnThingShapeFiltersEvent(val filters: List<ListFilter>)
