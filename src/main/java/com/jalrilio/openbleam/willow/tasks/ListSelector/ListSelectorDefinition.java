/*
 * Registers the task type common.ListSelector and builds its running instance from a
 * configuration.
 */
package com.jalrilio.openbleam.willow.tasks.ListSelector;

import android.content.Context;

import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

/**
 * readWorkflow converts a task whose type is this id into ListSelectorConfiguration.
 */
@WillowTaskDefinition(id = "common.ListSelector", prettyName = "List Selector", configurationClass = ListSelectorConfiguration.class, description = "Let the user choose one element of a list built by a script")
public class ListSelectorDefinition extends TaskDefinition {

    @Override
    public TaskInstance<?> getView(final WillowEngine engine, final Context androidContext, final TaskConfiguration configuration) {
        // The cast holds only for configurations built from this annotation's configurationClass;
        // others throw ClassCastException.
        return new ListSelectorInstance(engine, androidContext, (ListSelectorConfiguration) configuration);
    }
}
