/*
 * Applies an offline pairing change to a stored thing and records it as a ThingPaired or
 * ThingUnpaired event; it is meant to run inside EventService's transaction.
 */
package com.jalrilio.openbleam.services.offline.service.event

import com.jalrilio.openbleam.services.common.data.model.Bleam
import com.jalrilio.openbleam.services.common.data.model.Thing
import com.jalrilio.openbleam.services.offline.data.OfflineDatabase
import com.jalrilio.openbleam.services.offline.data.event.DomainEvent
import com.jalrilio.openbleam.services.offline.data.model.OfflineEvent
import com.jalrilio.openbleam.services.offline.data.model.OfflineThing
import com.jalrilio.openbleam.services.offline.util.Json
import java.net.URI
import java.util.Date
import java.util.UUID

/**
 * A thing paired offline with ubcode, or unpaired when ubcode is null: the stored thing follows, and
 * the change is recorded for the sync.
 */
class ThingPairingEventProcessor(
    private val thing: OfflineThing,
    private val ubcode: String?,
    private val database: OfflineDatabase
) : EventProcessor<Thing> {

    override fun process(): Thing {
        // The thing's current JSON gets a Bleam built from ubcode, or no bleam when ubcode is
        // null.
        val updated = Json.gson.fromJson(thing.data, Thing::class.java).apply { bleam = ubcode?.let { Bleam(it) } }
        // copy keeps the id, the workspace and initialState and replaces only ubcode and data, so
        // the ubcode column matches the stored JSON.
        database.offlineThingDao().insert(listOf(thing.copy(ubcode = ubcode, data = Json.toJson(updated)))).blockingAwait()
        // A null ubcode picks ThingUnpaired and any other value picks ThingPaired; the event
        // concerns the thing, and its data carries the ubcode.
        database.offlineEventDao().insert(
            OfflineEvent(URI.create("urn:uuid:" + UUID.randomUUID()),
                if (ubcode == null) DomainEvent.THING_UNPAIRED else DomainEvent.THING_PAIRED, thing.id, Date(),
                Json.toJson(mapOf("ubcode" to ubcode)))
        ).blockingAwait()
        return updated
    }
}
