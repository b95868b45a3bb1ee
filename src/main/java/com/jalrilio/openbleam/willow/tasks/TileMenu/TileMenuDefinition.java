/*
 * Registers the Tile Menu task type and builds a TileMenuInstance from its configuration on
 * request.
 */
package com.jalrilio.openbleam.willow.tasks.TileMenu;

import android.content.Context;

import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

/**
 * getName returns this id, and configurationClass has to match the cast in getView.
 */
@WillowTaskDefinition(id = "common.TileMenu", prettyName = "Tile Menu", configurationClass = TileMenuConfiguration.class, description = "Show one tile per entry in a grid")
public class TileMenuDefinition extends TaskDefinition {

    @Override
    public TaskInstance<?> getView(final WillowEngine engine, final Context androidContext, final TaskConfiguration configuration) {
        // Any other configuration class throws ClassCastException at this cast.
        return new TileMenuInstance(engine, androidContext, (TileMenuConfiguration) configuration);
    }
}
