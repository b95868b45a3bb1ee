/*
 * Registers the Simple Text task type, and getView wraps a SimpleTextConfiguration in a new
 * SimpleTextInstance.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleText;

import android.content.Context;

import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

/**
 * The id becomes the task's name through TaskDefinition.getName, and configurationClass names the
 * type cast below.
 */
@WillowTaskDefinition(id = "common.SimpleText", prettyName = "Simple Text", configurationClass = SimpleTextConfiguration.class, description = "Show a text and a button to go on")
public class SimpleTextDefinition extends TaskDefinition {

    @Override
    public TaskInstance<?> getView(final WillowEngine engine, final Context androidContext, final TaskConfiguration configuration) {
        // Each call builds a fresh instance with a newly inflated view. A configuration of another
        // class throws ClassCastException.
        return new SimpleTextInstance(engine, androidContext, (SimpleTextConfiguration) configuration);
    }
}
