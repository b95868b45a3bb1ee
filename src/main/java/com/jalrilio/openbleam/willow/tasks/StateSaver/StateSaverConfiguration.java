/*
 * Settings of the State Saver task. Because of callSuper, Lombok's equals, hashCode and toString
 * include the superclass fields.
 */
package com.jalrilio.openbleam.willow.tasks.StateSaver;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * State Saver configuration.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class StateSaverConfiguration extends TaskConfiguration {

    /**
     * Carries the path, the one field specific to this task.
     */
    @WillowProperty(description = "Specific part of the configuration", prettyName = "Bindings", type = Type.STRUCT)
    private StateSaverBindings bindings;
}
