package com.jalrilio.openbleam.features.thing.detail

import com.jalrilio.openbleam.services.common.data.model.Thing

/**
 * This class provides getters to retrieve data stored.
 */
data class OnThingDetailFetchedEvent(val thing: Thing)
