package com.jalrilio.openbleam.services.offline.data.model

import java.net.URI

/**
 * A bleam known to the workspace when going offline (id is its ubcode).
 */
data class OfflineBleam(val id: String, val workspaceId: URI, val ubcode: String?)
