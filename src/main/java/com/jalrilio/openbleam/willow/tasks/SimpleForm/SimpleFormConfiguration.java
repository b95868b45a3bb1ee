package com.jalrilio.openbleam.willow.tasks.SimpleForm;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Simple Form configuration. Outputs: date and the value of each component under its id.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SimpleFormConfiguration extends TaskConfiguration {

    @WillowProperty(description = "Specific part of the configuration", prettyName = "Bindings", type = Type.STRUCT)
    private SimpleFormBindings bindings;
}
