/*
 * Configures the Script Executor task with one STRUCT property holding its bindings. Lombok adds
 * accessors, and callSuper extends equals, hashCode and toString to the inherited
 * TaskConfiguration fields.
 */
package com.jalrilio.openbleam.willow.tasks.ScriptExecutor;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Script Executor configuration. Output: result.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ScriptExecutorConfiguration extends TaskConfiguration {

    @WillowProperty(description = "Specific part of the configuration", prettyName = "Bindings", type = Type.STRUCT)
    private ScriptExecutorBindings bindings;
}
