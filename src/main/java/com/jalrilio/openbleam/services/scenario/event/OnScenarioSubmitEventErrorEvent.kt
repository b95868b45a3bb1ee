package com.jalrilio.openbleam.services.scenario.event

import com.jalrilio.openbleam.services.common.event.OpenBleamEvent
import com.jalrilio.openbleam.services.common.exception.OpenBleamServicesException

/**
 * Published when a scenario query for a scanned ubcode fails.
 */
class OnScenarioSubmitEventErrorEvent(val exception: OpenBleamServicesException) : OpenBleamEvent()
