/*
 * Publishes a DeleteScanEvent for its fixed thing id whenever it is invoked, and ignores the value
 * it receives, so it can serve as an Rx success callback.
 */
package com.jalrilio.openbleam.features.thing.pair

import com.jalrilio.openbleam.services.common.event.ServiceRxBus
import com.jalrilio.openbleam.services.scan.event.DeleteScanEvent
import io.reactivex.functions.Consumer
import java.net.URI

internal class DeleteScanConsumer(private val thingId: URI) : Consumer<Any> {
    override fun accept(it: Any) {
        ServiceRxBus.publish(DeleteScanEvent(thingId))
    }
}
