/*
 * Configures the Open Document task with one STRUCT property of bindings. Lombok generates
 * accessors, and callSuper makes equals, hashCode and toString include the inherited
 * TaskConfiguration fields.
 */
package com.jalrilio.openbleam.willow.tasks.OpenDocument;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Open Document configuration.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class OpenDocumentConfiguration extends TaskConfiguration {

    @WillowProperty(description = "Specific part of the configuration", prettyName = "Bindings", type = Type.STRUCT)
    private OpenDocumentBindings bindings;
}
