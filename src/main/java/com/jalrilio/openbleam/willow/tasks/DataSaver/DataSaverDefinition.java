/*
 * Registers the task type common.DataSaver and builds its running instance from a configuration.
 */
package com.jalrilio.openbleam.willow.tasks.DataSaver;

import android.content.Context;

import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

/**
 * readWorkflow converts a task whose type is this id into DataSaverConfiguration.
 */
@WillowTaskDefinition(id = "common.DataSaver", prettyName = "Data Saver", configurationClass = DataSaverConfiguration.class, description = "Save the result of a script to a local file")
public class DataSaverDefinition extends TaskDefinition {

    @Override
    public TaskInstance<?> getView(final WillowEngine engine, final Context androidContext, final TaskConfiguration configuration) {
        // The cast holds only for configurations built from this annotation's configurationClass;
        // others throw ClassCastException.
        return new DataSaverInstance(engine, androidContext, (DataSaverConfiguration) configuration);
    }
}
