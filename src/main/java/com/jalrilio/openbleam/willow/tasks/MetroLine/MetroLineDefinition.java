/*
 * Registers the Metro Line task, and getView turns its configuration into a MetroLineInstance that
 * draws the station list and moves the engine on when its button is pressed.
 */
package com.jalrilio.openbleam.willow.tasks.MetroLine;

import android.content.Context;

import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

@WillowTaskDefinition(id = "common.MetroLine", prettyName = "Metro Line", configurationClass = MetroLineConfiguration.class, description = "Show the stations of a line, the current one highlighted")
public class MetroLineDefinition extends TaskDefinition {

    @Override
    public TaskInstance<?> getView(final WillowEngine engine, final Context androidContext, final TaskConfiguration configuration) {
        // The cast expects an object of the class the annotation names; any other
        // TaskConfiguration subtype throws ClassCastException here.
        return new MetroLineInstance(engine, androidContext, (MetroLineConfiguration) configuration);
    }
}
