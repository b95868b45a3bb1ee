package com.jalrilio.openbleam.features.offline.sync

/**
 * An event to define when view starts.
 */
class OfflineModeViewStartEvent()
