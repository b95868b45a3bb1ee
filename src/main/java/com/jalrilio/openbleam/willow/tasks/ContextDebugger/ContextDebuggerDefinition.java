/*
 * Registers the task type common.ContextDebugger and builds the instance that shows the current
 * context.
 */
package com.jalrilio.openbleam.willow.tasks.ContextDebugger;

import android.content.Context;

import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

/**
 * Its configuration class adds no properties, so the task's YAML map needs only the common keys.
 */
@WillowTaskDefinition(id = "common.ContextDebugger", prettyName = "Context Debugger", configurationClass = ContextDebuggerConfiguration.class, description = "Show the current context")
public class ContextDebuggerDefinition extends TaskDefinition {

    @Override
    public TaskInstance<?> getView(final WillowEngine engine, final Context androidContext, final TaskConfiguration configuration) {
        // The cast assumes the configuration came from this annotation's configurationClass;
        // another subclass throws ClassCastException.
        return new ContextDebuggerInstance(engine, androidContext, (ContextDebuggerConfiguration) configuration);
    }
}
