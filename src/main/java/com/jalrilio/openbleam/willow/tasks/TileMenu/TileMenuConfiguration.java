/*
 * Settings of the Tile Menu task. Lombok's generated equality and toString take in the inherited
 * TaskConfiguration fields.
 */
package com.jalrilio.openbleam.willow.tasks.TileMenu;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Tile Menu configuration. Output: clickedId.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class TileMenuConfiguration extends TaskConfiguration {

    /**
     * Read by TileMenuInstance for the title, column count and entries.
     */
    @WillowProperty(description = "Specific part of the configuration", prettyName = "Bindings", type = Type.STRUCT)
    private TileMenuBindings bindings;
}
