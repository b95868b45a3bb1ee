/*
 * Registers the Simple Form task under the id common.SimpleForm; getView builds a
 * SimpleFormInstance, which the components call back for the engine, the context and ok().
 */
package com.jalrilio.openbleam.willow.tasks.SimpleForm;

import android.content.Context;

import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

@WillowTaskDefinition(id = "common.SimpleForm", prettyName = "Simple Form", configurationClass = SimpleFormConfiguration.class, description = "Show a form made of components")
public class SimpleFormDefinition extends TaskDefinition {

    @Override
    public TaskInstance<?> getView(final WillowEngine engine, final Context androidContext, final TaskConfiguration configuration) {
        // Narrows the configuration to SimpleFormConfiguration; any other subtype fails here with
        // ClassCastException.
        return new SimpleFormInstance(engine, androidContext, (SimpleFormConfiguration) configuration);
    }
}
