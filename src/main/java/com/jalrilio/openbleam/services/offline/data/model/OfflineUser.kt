package com.jalrilio.openbleam.services.offline.data.model

import java.net.URI

/**
 * The signed-in user; data is its JSON (a services User).
 */
data class OfflineUser(val id: URI, val data: String)
