/*
 * One menu entry, used by both Simple Menu and Tile Menu: an id that is recorded when the entry is
 * chosen and a text shown for it.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleMenu;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;

import lombok.Data;

/**
 * An entry of a menu.
 */
@Data
public class MenuEntry {

    @WillowProperty(description = "Stored as clickedId", prettyName = "Id", type = Type.TEXT)
    private String id;

    /**
     * TileMenuInstance evaluates this as HTML for the tile label.
     */
    @WillowProperty(prettyName = "Text", type = Type.SMART_TEXT)
    private String text;
}
