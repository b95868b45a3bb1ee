package com.jalrilio.openbleam.features.scan_historic

/**
 * Published when the history's filter field is shown or hidden.
 */
class OnScanHistoricFilterEvent(val isVisible: Boolean)
