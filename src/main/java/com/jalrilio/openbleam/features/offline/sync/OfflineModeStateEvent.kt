package com.jalrilio.openbleam.features.offline.sync

import com.jalrilio.openbleam.services.offline.OfflineState

/**
 * To define event inside the OfflineModePresenter to publish when the state has changed.
 */
class OfflineModeStateEvent(val state: OfflineState)
