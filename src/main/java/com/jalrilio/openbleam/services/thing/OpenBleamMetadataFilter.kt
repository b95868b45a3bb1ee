package com.jalrilio.openbleam.services.thing

import com.apollographql.apollo.api.Input
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.MetadataFilter

/**
 * A filter on the metadata of the resource
 *
 * @param key The key of the metadata
 * @param language The language of the metadata
 * @param value The value of the metadata
 */
data class OpenBleamMetadataFilter(
    val key: String,
    val language: String? = null,
    val value: String
) {
    /**
     * Transform the local class into a generated GraphQL "MetadataFilter" class.
     *
     * @return The generated GraphQL "MetadataFilter" class
     */
    fun toMetadataFilter(): MetadataFilter {
        // A null language becomes an absent Input, so the field is left out of the request instead
        // of being sent as null.
        return MetadataFilter(
            key,
            Input.fromNullable(language),
            value
        )
    }
}
