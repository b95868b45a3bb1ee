/*
 * Configuration of the GraphQL Requester task, read by Gson from the task's YAML map. endpoint and
 * request are required; the rest are optional and null when absent. The outputs listed above are
 * not fields here.
 */
package com.jalrilio.openbleam.willow.tasks.GraphQlRequester;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * GraphQL Requester configuration. Outputs: data, errors, success, problem, error_code.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class GraphQlRequesterConfiguration extends TaskConfiguration {

    @WillowProperty(description = "Text displayed while the request is in progress", prettyName = "Progress text", optional = true, type = Type.SMART_TEXT)
    private String progressText;

    @WillowProperty(description = "URL of the GraphQL endpoint", prettyName = "Endpoint", type = Type.SMART_TEXT)
    private String endpoint;

    @WillowProperty(description = "The GraphQL query or mutation", prettyName = "Request", type = Type.SMART_TEXT)
    private String request;

    @WillowProperty(description = "Value of the Authorization header", prettyName = "Authentication", optional = true, type = Type.SMART_TEXT)
    private String authentication;

    /**
     * Held as text like the other SMART_BOOLEAN fields; null means no extra rule.
     */
    @WillowProperty(description = "Extra rule that must be checked to consider the request as a success", prettyName = "Rule of success", optional = true, type = Type.SMART_BOOLEAN)
    private String successRule;

    /**
     * A LIST whose elements are Variable structs, named through listElementsClass; Gson keeps the
     * order of the YAML sequence.
     */
    @WillowProperty(description = "Variables of the request; string values are evaluated", prettyName = "Variables", optional = true, type = Type.LIST, listElementsClass = Variable.class)
    private List<Variable> variables;
}
