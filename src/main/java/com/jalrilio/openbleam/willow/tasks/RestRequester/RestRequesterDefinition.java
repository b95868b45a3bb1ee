/*
 * Registers the REST Requester task under the id common.RestRequester; getView builds a
 * RestRequesterInstance from the engine, the Android context and the configuration.
 */
package com.jalrilio.openbleam.willow.tasks.RestRequester;

import android.content.Context;

import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

@WillowTaskDefinition(id = "common.RestRequester", prettyName = "REST Requester", configurationClass = RestRequesterConfiguration.class, description = "Send a REST request and store its JSON response")
public class RestRequesterDefinition extends TaskDefinition {

    @Override
    public TaskInstance<?> getView(final WillowEngine engine, final Context androidContext, final TaskConfiguration configuration) {
        // Narrows the generic configuration to RestRequesterConfiguration, the class the
        // annotation names; another subtype fails here with ClassCastException.
        return new RestRequesterInstance(engine, androidContext, (RestRequesterConfiguration) configuration);
    }
}
