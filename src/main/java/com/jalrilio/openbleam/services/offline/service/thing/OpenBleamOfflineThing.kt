package com.jalrilio.openbleam.services.offline.service.thing

import com.jalrilio.openbleam.services.common.data.model.Thing
import com.jalrilio.openbleam.services.common.exception.BleamNotRecognizeException
import com.jalrilio.openbleam.services.common.exception.BleamUnpairedException
import com.jalrilio.openbleam.services.offline.data.model.OfflineThing
import com.jalrilio.openbleam.services.offline.service.OpenBleamOfflineServices
import com.jalrilio.openbleam.services.offline.service.event.ThingPairingEventProcessor
import com.jalrilio.openbleam.services.offline.util.Json
import io.reactivex.Completable
import io.reactivex.Single
import java.net.URI

/**
 * The things of the workspace while offline: read from the offline database, paired and unpaired
 * there until the sync.
 */
class OpenBleamOfflineThing : OpenBleamOfflineServices() {

    fun getThing(thingId: URI): Single<Thing> =
        offlineDatabase.offlineThingDao().getOne(thingId).toSingle().map { it.toThing() }

    /**
     * The thing paired with ubcode. Without one, the bleam is unpaired when the workspace knows it
     * and not recognized otherwise, as the server answers.
     */
    fun matchingThing(ubcode: String): Single<Thing> =
        offlineDatabase.offlineThingDao().findByUbcode(ubcode).map { it.toThing() }
            .switchIfEmpty(Single.defer {
                val bleam = offlineDatabase.offlineBleamDao().findByUbcode(ubcode).blockingGet()
                Single.error<Thing>(if (bleam != null) BleamUnpairedException(bleam.workspaceId) else BleamNotRecognizeException())
            })

    fun getUnpairedThingsOnWorkspace(workspaceId: URI): Single<List<Thing>> =
        offlineDatabase.offlineThingDao().findUnpairedByWorkspace(workspaceId).map { it.map { thing -> thing.toThing() } }

    fun pairThing(thing: Thing, ubcode: String): Single<Thing> = process(thing.id, ubcode)

    fun unpairThing(thing: Thing): Completable = process(thing.id, null).ignoreElement()

    private fun process(thingId: URI, ubcode: String?): Single<Thing> =
        offlineDatabase.offlineThingDao().getOne(thingId).toSingle()
            .flatMap { eventService.process(ThingPairingEventProcessor(it, ubcode, offlineDatabase)) }

    private fun OfflineThing.toThing(): Thing = Json.gson.fromJson(data, Thing::class.java)
}
