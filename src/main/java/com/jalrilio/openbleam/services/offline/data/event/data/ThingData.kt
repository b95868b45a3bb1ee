/*
 * Holds one thing's data: its identity, workspace, attribute values and labels, and a record of
 * who created, updated, paired and unpaired it and when.
 */
package com.jalrilio.openbleam.services.offline.data.event.data

import java.net.URI
import java.util.Date

/**
 * labels is the only parameter with a default, an empty HashSet. A call that leaves it out must
 * name the arguments that follow it.
 */
data class ThingData(
        val id: URI,
        val nameAttributeKey: String,
        val name: String,
        val ubcode: String?,
        val workspaceId: URI,
        val imageAttributeKey: String?,
        val image: String?,
        val uniqueIdAttributeKey: String?,
        val uniqueId: String?,
        val attributes: List<AttributeData>,
        val labels: Set<String> = HashSet(),
        val createdBy: URI,
        val creationDate: Date,
        val lastUpdatedBy: URI,
        val lastUpdateDate: Date,
        val lastPairedBy: URI?,
        val lastPairDate: Date?,
        val lastUnpairedBy: URI?,
        val lastUnpairDate: Date?
)
