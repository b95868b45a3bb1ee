package com.jalrilio.openbleam.features.scan_historic

/**
 * Published when scans were deleted from the history.
 */
class OnScanHistoricDeleteEvent()
