package com.jalrilio.openbleam.services.thing

import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.SortDirection

/**
 * Direction of a sort on things.
 */
enum class OpenBleamSortDirection {
    ASC,
    DESC;

    /**
     * The generated GraphQL "SortDirection" of the same name.
     */
    fun toSortDirection(): SortDirection = SortDirection.valueOf(name)
}
