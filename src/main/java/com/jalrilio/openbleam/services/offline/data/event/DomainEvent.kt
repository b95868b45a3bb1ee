package com.jalrilio.openbleam.services.offline.data.event

import java.net.URI
import java.util.Date

/**
 * A change made offline, as the journal lists it. relationId is the thing it concerns.
 */
data class DomainEvent(val id: URI, val type: String, val relationId: URI?, val date: Date) {

    companion object {
        const val FORM_DATA_SUBMITTED = "FormDataSubmitted"
        const val THING_PAIRED = "ThingPaired"
        const val THING_UNPAIRED = "ThingUnpaired"
    }
}
