/*
 * Configures the REST Requester task with one STRUCT property of bindings. Lombok adds accessors,
 * and callSuper makes equals, hashCode and toString cover the inherited TaskConfiguration fields
 * too.
 */
package com.jalrilio.openbleam.willow.tasks.RestRequester;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * REST Requester configuration. Outputs: response, error_code.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class RestRequesterConfiguration extends TaskConfiguration {

    @WillowProperty(description = "Specific part of the configuration", prettyName = "Bindings", type = Type.STRUCT)
    private RestRequesterBindings bindings;
}
