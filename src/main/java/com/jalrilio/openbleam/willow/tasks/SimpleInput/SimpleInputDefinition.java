/*
 * Registers the Simple Input task type and builds a SimpleInputInstance from its configuration on
 * request.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleInput;

import android.content.Context;

import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

/**
 * TaskDefinition.getName returns this id, and configurationClass names the type that getView casts
 * to.
 */
@WillowTaskDefinition(id = "common.SimpleInput", prettyName = "Simple Input", configurationClass = SimpleInputConfiguration.class, description = "Ask the user for one value")
public class SimpleInputDefinition extends TaskDefinition {

    @Override
    public TaskInstance<?> getView(final WillowEngine engine, final Context androidContext, final TaskConfiguration configuration) {
        // A configuration of any other class fails here with ClassCastException.
        return new SimpleInputInstance(engine, androidContext, (SimpleInputConfiguration) configuration);
    }
}
