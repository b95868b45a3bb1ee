package com.jalrilio.openbleam.services.thing

import com.apollographql.apollo.api.Input
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.ThingFilter
import java.net.URI

/**
 * A filter on things; the filters of AND must all match.
 *
 * @param AND Filters that must all match
 * @param workspaceId The workspace of the thing
 * @param name_like Part of the name
 * @param uniqueId_like Part of the unique ID
 * @param ubcode_exists Whether the thing is paired with a bleam
 * @param metadata A metadata value of the thing
 * @param labels Labels of the thing
 */
data class OpenBleamThingFilter(
    val AND: List<OpenBleamThingFilter>? = null,
    val workspaceId: URI? = null,
    val name_like: String? = null,
    val uniqueId_like: String? = null,
    val ubcode_exists: Boolean? = null,
    val metadata: OpenBleamMetadataFilter? = null,
    val labels: List<String>? = null
) {
    /**
     * Transform the local class into a generated GraphQL "ThingFilter" class.
     *
     * @return The generated GraphQL "ThingFilter" class
     */
    fun toThingFilter(): ThingFilter {
        return ThingFilter(
            AND = Input.fromNullable(AND?.map { it.toThingFilter() }),
            workspace = Input.fromNullable(workspaceId),
            name_like = Input.fromNullable(name_like),
            uniqueId_like = Input.fromNullable(uniqueId_like),
            ubcode_exists = Input.fromNullable(ubcode_exists),
            metadata = Input.fromNullable(metadata?.toMetadataFilter()),
            labels = Input.fromNullable(labels)
        )
    }
}
