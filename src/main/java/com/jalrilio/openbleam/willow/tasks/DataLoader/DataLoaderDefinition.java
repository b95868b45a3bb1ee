/*
 * Registers the task type common.DataLoader and builds its running instance from a configuration.
 */
package com.jalrilio.openbleam.willow.tasks.DataLoader;

import android.content.Context;

import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

/**
 * readWorkflow converts a task whose type is this id into DataLoaderConfiguration.
 */
@WillowTaskDefinition(id = "common.DataLoader", prettyName = "Data Loader", configurationClass = DataLoaderConfiguration.class, description = "Load data saved by a Data Saver")
public class DataLoaderDefinition extends TaskDefinition {

    @Override
    public TaskInstance<?> getView(final WillowEngine engine, final Context androidContext, final TaskConfiguration configuration) {
        // The cast holds only for configurations built from this annotation's configurationClass;
        // others throw ClassCastException.
        return new DataLoaderInstance(engine, androidContext, (DataLoaderConfiguration) configuration);
    }
}
