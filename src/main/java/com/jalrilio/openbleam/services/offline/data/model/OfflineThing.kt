package com.jalrilio.openbleam.services.offline.data.model

import java.net.URI

/**
 * A thing of the workspace: data is its current JSON (a services Thing), initialState the JSON it
 * had when it was downloaded.
 */
data class OfflineThing(
        val id: URI,
        val workspaceId: URI,
        val ubcode: String?,
        val data: String,
        val initialState: String
)
