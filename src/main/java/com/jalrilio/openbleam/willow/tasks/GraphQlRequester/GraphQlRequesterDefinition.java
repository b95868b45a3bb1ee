/*
 * Registers the task type common.GraphQlRequester and builds its running instance from a
 * configuration.
 */
package com.jalrilio.openbleam.willow.tasks.GraphQlRequester;

import android.content.Context;

import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

/**
 * readWorkflow takes configurationClass from this annotation to parse the task's YAML map.
 */
@WillowTaskDefinition(id = "common.GraphQlRequester", prettyName = "GraphQL Requester", configurationClass = GraphQlRequesterConfiguration.class, description = "Send a GraphQL request and store its data and errors")
public class GraphQlRequesterDefinition extends TaskDefinition {

    @Override
    public TaskInstance<?> getView(final WillowEngine engine, final Context androidContext, final TaskConfiguration configuration) {
        // The cast holds for configurations that readWorkflow built from this annotation; any
        // other subclass throws ClassCastException.
        return new GraphQlRequesterInstance(engine, androidContext, (GraphQlRequesterConfiguration) configuration);
    }
}
