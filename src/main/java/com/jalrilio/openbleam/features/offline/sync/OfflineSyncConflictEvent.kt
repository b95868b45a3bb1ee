package com.jalrilio.openbleam.features.offline.sync

import com.jalrilio.openbleam.services.common.exception.SyncConflictException

/**
 * An event to define when a conflict happens in the OfflineModePresenter.
 */
class OfflineSyncConflictEvent(val exception: SyncConflictException)
