package com.jalrilio.openbleam.services.scan.event

import com.jalrilio.openbleam.services.common.data.model.Scan
import com.jalrilio.openbleam.services.common.event.OpenBleamEvent
import java.net.URI

/** Published when a scan is added to the local historic. */
class OnScanAddedEvent(val scan: Scan) : OpenBleamEvent()

/** Published when a scan of the local historic is replaced or removed by a newer scenario answer. */
class OnScanUpdatedEvent(val scan: Scan) : OpenBleamEvent()

/** Asks the historic to delete the scans of a thing. */
class DeleteScanEvent(val thingId: URI) : OpenBleamEvent()
