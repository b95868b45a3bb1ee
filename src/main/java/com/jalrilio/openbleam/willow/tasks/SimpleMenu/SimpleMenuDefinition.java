/*
 * Registers the Simple Menu task type and builds a SimpleMenuInstance from its configuration when
 * the task's view is needed.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleMenu;

import android.content.Context;

import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

/**
 * TaskDefinition.getName reads this id, and configurationClass must match the cast in getView.
 */
@WillowTaskDefinition(id = "common.SimpleMenu", prettyName = "Simple Menu", configurationClass = SimpleMenuConfiguration.class, description = "Show a title and one button per entry")
public class SimpleMenuDefinition extends TaskDefinition {

    @Override
    public TaskInstance<?> getView(final WillowEngine engine, final Context androidContext, final TaskConfiguration configuration) {
        // A configuration of any other class throws ClassCastException here.
        return new SimpleMenuInstance(engine, androidContext, (SimpleMenuConfiguration) configuration);
    }
}
