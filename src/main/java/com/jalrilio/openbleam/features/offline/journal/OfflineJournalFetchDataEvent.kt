package com.jalrilio.openbleam.features.offline.journal

/**
 * Published once the journal has loaded its events, with their number.
 */
class OfflineJournalFetchDataEvent(val total: Int)
