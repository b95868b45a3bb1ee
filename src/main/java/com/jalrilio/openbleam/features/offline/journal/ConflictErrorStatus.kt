package com.jalrilio.openbleam.features.offline.journal

/**
 * A journal item's part in a sync conflict: none, the event the server refused, or an event bound to it.
 */
enum class ConflictErrorStatus {
    CLEAR, GUILTY, PARTNER
}
