/*
 * Registers the Multi Search task under the id common.MultiSearch; getView builds a
 * MultiSearchInstance from the engine, the Android context and the configuration.
 */
package com.jalrilio.openbleam.willow.tasks.MultiSearch;

import android.content.Context;

import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

@WillowTaskDefinition(id = "common.MultiSearch", prettyName = "Multi Search", configurationClass = MultiSearchConfiguration.class, description = "Search several ubcodes at once and take a picture of them")
public class MultiSearchDefinition extends TaskDefinition {

    @Override
    public TaskInstance<?> getView(final WillowEngine engine, final Context androidContext, final TaskConfiguration configuration) {
        // The cast expects an object of the configuration class the annotation names; any other
        // TaskConfiguration fails here with ClassCastException.
        return new MultiSearchInstance(engine, androidContext, (MultiSearchConfiguration) configuration);
    }
}
