/*
 * Holds the two expressions a list selector task evaluates: one produces the rows to show and the
 * other names the row keys that are copied into the context. Lombok @Data generates the accessors.
 */
package com.jalrilio.openbleam.willow.tasks.ListSelector;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;

import lombok.Data;

/**
 * List Selector specific part of the Configuration.
 */
@Data
public class ListSelectorBindings {

    @WillowProperty(
            description = "JS script to be executed to build the list of elements to be displayed",
            prettyName = "Elements",
            type = Type.SCRIPT
    )
    private String elements;

    @WillowProperty(
            description = "String list of item's properties, separate by coma",
            prettyName = "Properties",
            type = Type.STRUCT
    )
    private String properties;
}
