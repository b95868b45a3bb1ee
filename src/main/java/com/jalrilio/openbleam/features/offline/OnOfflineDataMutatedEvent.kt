package com.jalrilio.openbleam.features.offline

/**
 * Published after a change to the offline data (one more change to send).
 */
class OnOfflineDataMutatedEvent
