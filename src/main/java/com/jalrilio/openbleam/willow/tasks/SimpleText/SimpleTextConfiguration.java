/*
 * Settings of the Simple Text task: the inherited TaskConfiguration fields and one nested bindings
 * struct, all covered by Lombok's generated equals, hashCode and toString.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleText;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Simple Text configuration.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SimpleTextConfiguration extends TaskConfiguration {

    /**
     * Holds the text and button label that SimpleTextInstance evaluates.
     */
    @WillowProperty(description = "Specific part of the configuration", prettyName = "Bindings", type = Type.STRUCT)
    private SimpleTextBindings bindings;
}
