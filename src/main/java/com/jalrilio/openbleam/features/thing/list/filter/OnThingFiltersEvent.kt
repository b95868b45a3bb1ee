/*
 * Value holding the filters chosen for the thing list, carried as an event.
 */
package com.jalrilio.openbleam.features.thing.list.filter

import com.jalrilio.openbleam.features.list.ListFilter

data class OnThingFiltersEvent(val filters: List<ListFilter>)
