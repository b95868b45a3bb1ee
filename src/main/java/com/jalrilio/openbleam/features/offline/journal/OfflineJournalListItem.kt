package com.jalrilio.openbleam.features.offline.journal

import com.jalrilio.openbleam.features.list.BasePaginatedListItem
import com.jalrilio.openbleam.services.offline.data.event.DomainEvent

/**
 * An item of offline journal list.
 */
data class OfflineJournalListItem(
    override val data: DomainEvent,
    var hasConflictStatus: ConflictErrorStatus = ConflictErrorStatus.CLEAR
) : BasePaginatedListItem<DomainEvent>(null, data)
