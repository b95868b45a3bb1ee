/*
 * Settings specific to Tile Menu: an optional title, an optional column count and the entries,
 * reusing MenuEntry from Simple Menu.
 */
package com.jalrilio.openbleam.willow.tasks.TileMenu;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;
import com.jalrilio.openbleam.willow.tasks.SimpleMenu.MenuEntry;

import java.util.List;

import lombok.Data;

/**
 * Tile Menu specific part of the configuration.
 */
@Data
public class TileMenuBindings {

    @WillowProperty(prettyName = "Title", optional = true, type = Type.SMART_TEXT)
    private String title;

    /**
     * Kept as text and parsed with Integer.parseInt by TileMenuInstance, so it must be a decimal
     * integer such as "3", or unset to get 2.
     */
    @WillowProperty(description = "Number of tiles per row; 2 by default", prettyName = "Columns", optional = true, type = Type.TEXT)
    private String columns;

    @WillowProperty(prettyName = "Entries", type = Type.LIST, listElementsClass = MenuEntry.class)
    private List<MenuEntry> entries;
}
