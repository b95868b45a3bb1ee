/*
 * Settings of the Simple Input task: the inherited TaskConfiguration part plus one nested bindings
 * struct, with Lombok's equals, hashCode and toString covering both.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleInput;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Simple Input configuration. Output: value.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SimpleInputConfiguration extends TaskConfiguration {

    /**
     * Must be set before the task is shown, since SimpleInputInstance reads it in its constructor.
     */
    @WillowProperty(description = "Specific part of the configuration", prettyName = "Bindings", type = Type.STRUCT)
    private SimpleInputBindings bindings;
}
