/*
 * Registers the Script Executor task under the id common.ScriptExecutor; getView builds a
 * ScriptExecutorInstance from the engine, the Android context and the configuration.
 */
package com.jalrilio.openbleam.willow.tasks.ScriptExecutor;

import android.content.Context;

import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

@WillowTaskDefinition(id = "common.ScriptExecutor", prettyName = "Script Executor", configurationClass = ScriptExecutorConfiguration.class, description = "Execute a script and store its result")
public class ScriptExecutorDefinition extends TaskDefinition {

    @Override
    public TaskInstance<?> getView(final WillowEngine engine, final Context androidContext, final TaskConfiguration configuration) {
        // The cast relies on the configuration being a ScriptExecutorConfiguration; any other
        // subtype throws ClassCastException.
        return new ScriptExecutorInstance(engine, androidContext, (ScriptExecutorConfiguration) configuration);
    }
}
