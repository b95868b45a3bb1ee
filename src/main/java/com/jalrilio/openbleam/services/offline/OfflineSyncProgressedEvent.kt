package com.jalrilio.openbleam.services.offline

/**
 * A step of going offline or back online: progress from 0 to 1 and what is being done.
 */
class OfflineSyncProgressedEvent(val progress: Float, val message: String)
