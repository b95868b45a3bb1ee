package com.jalrilio.openbleam.features.event

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Event bus between the screens: an event reaches the listeners subscribed when it is published.
 */
object RxBus {

    private val publisher = PublishSubject.create<Any>()

    fun publish(event: Any) {
        publisher.onNext(event)
    }

    fun <T> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)
}
