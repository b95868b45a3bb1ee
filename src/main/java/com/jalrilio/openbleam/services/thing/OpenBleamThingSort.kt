package com.jalrilio.openbleam.services.thing

import com.apollographql.apollo.api.Input
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.ThingSort

/**
 * Representation of a Thing sort.
 *
 * @param name The sort direction of the name
 * @param uniqueId The sort direction of the unique ID
 * @param creationDate The sort direction of the creation date
 */
data class OpenBleamThingSort(
    val name: OpenBleamSortDirection? = null,
    val uniqueId: OpenBleamSortDirection? = null,
    val creationDate: OpenBleamSortDirection? = null
) {
    /**
     * Transform the local class into a generated GraphQL "ThingSort" class.
     *
     * @return The generated GraphQL "ThingSort" class
     */
    fun toThingSort(): ThingSort {
        // Only one direction is sent: the first non-null in the order name, uniqueId,
        // creationDate. The others are dropped. If none is set, an empty ThingSort is returned.
        return when {
            name != null -> ThingSort(name = Input.fromNullable(name.toSortDirection()))
            uniqueId != null -> ThingSort(uniqueId = Input.fromNullable(uniqueId.toSortDirection()))
            creationDate != null -> ThingSort(
                creationDate = Input.fromNullable(
                    creationDate.toSortDirection()
                )
            )
            else -> ThingSort()
        }
    }
}
