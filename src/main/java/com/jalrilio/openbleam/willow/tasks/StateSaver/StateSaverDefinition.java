/*
 * Registers the State Saver task type and hands its configuration to a new StateSaverInstance when
 * the engine needs the task.
 */
package com.jalrilio.openbleam.willow.tasks.StateSaver;

import android.content.Context;

import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

/**
 * getName returns this id, and configurationClass is the type getView expects.
 */
@WillowTaskDefinition(id = "common.StateSaver", prettyName = "State Saver", configurationClass = StateSaverConfiguration.class, description = "Save the state of the workflow to a file")
public class StateSaverDefinition extends TaskDefinition {

    @Override
    public TaskInstance<?> getView(final WillowEngine engine, final Context androidContext, final TaskConfiguration configuration) {
        // The cast is unchecked, so a configuration of another class throws ClassCastException
        // here.
        return new StateSaverInstance(engine, androidContext, (StateSaverConfiguration) configuration);
    }
}
