package com.jalrilio.openbleam.services.offline.data.model

import java.util.Date

/**
 * The offline mode switch (row 0 of t_offline_state): on or off since date.
 */
data class OfflineState(val id: Int, val date: Date, val offline: Boolean)
