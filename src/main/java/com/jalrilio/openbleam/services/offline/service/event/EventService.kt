package com.jalrilio.openbleam.services.offline.service.event

import com.jalrilio.openbleam.services.offline.data.OfflineDatabase
import io.reactivex.Single
import java.util.concurrent.Callable

/**
 * A change made offline: it updates the offline data and records its event (t_event) for the sync.
 */
interface EventProcessor<T> {
    fun process(): T
}

/**
 * Runs each change in one transaction, so the data and its event are kept together or not at all.
 */
class EventService(private val database: OfflineDatabase) {

    fun <T> process(processor: EventProcessor<T>): Single<T> =
        Single.fromCallable { database.runInTransaction(Callable { processor.process() }) }
}
