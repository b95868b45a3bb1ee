package com.jalrilio.openbleam.services.offline

import java.util.Date

/**
 * Where the app stands with offline mode (OpenBleamOffline.state()).
 */
sealed class OfflineState

/** Working against the server. */
class OfflineStateOnline : OfflineState()

/** Working on the data downloaded at since. */
class OfflineStateOffline(val since: Date) : OfflineState()

/** Sending the changes made offline back to the server. */
class OfflineStateSyncing : OfflineState()
