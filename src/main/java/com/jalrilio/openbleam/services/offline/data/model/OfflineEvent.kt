package com.jalrilio.openbleam.services.offline.data.model

import java.net.URI
import java.util.Date

/**
 * A change made offline, to send to the server when going back online. relationId is the thing it
 * concerns; data holds what the change needs as JSON.
 */
data class OfflineEvent(
        val id: URI,
        val type: String,
        val relationId: URI?,
        val date: Date,
        val data: String
)
