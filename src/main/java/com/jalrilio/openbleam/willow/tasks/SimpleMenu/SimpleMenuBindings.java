/*
 * Settings specific to Simple Menu: a title and a list of MenuEntry items, declared through Willow
 * property annotations.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleMenu;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;

import java.util.List;

import lombok.Data;

/**
 * Simple Menu specific part of the configuration.
 */
@Data
public class SimpleMenuBindings {

    @WillowProperty(prettyName = "Title", type = Type.SMART_TEXT)
    private String title;

    /**
     * listElementsClass names MenuEntry, matching the list's generic type.
     */
    @WillowProperty(prettyName = "Entries", type = Type.LIST, listElementsClass = MenuEntry.class)
    private List<MenuEntry> entries;
}
