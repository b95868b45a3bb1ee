/*
 * Configures the Multi Search task. The task's own bindings sit in one STRUCT property, while the
 * camera controls live on the configuration itself: whether the flash and side toggles show, and
 * their four labels, all optional. Every value is an unevaluated string. Lombok generates
 * accessors, and callSuper makes equals, hashCode and toString cover the inherited
 * TaskConfiguration fields.
 */
package com.jalrilio.openbleam.willow.tasks.MultiSearch;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Multi Search configuration. Outputs: seenUbcodes, picture, validated.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class MultiSearchConfiguration extends TaskConfiguration {

    @WillowProperty(description = "Specific part of the configuration", prettyName = "Bindings", type = Type.STRUCT)
    private MultiSearchBindings bindings;

    /**
     * Kept as a string rather than a boolean, so it can be an expression.
     */
    @WillowProperty(description = "Show the flash and camera side settings; true by default", prettyName = "Show settings", optional = true, type = Type.SMART_BOOLEAN)
    private String showSettings;

    @WillowProperty(prettyName = "Turn on flash text", optional = true, type = Type.SMART_TEXT)
    private String turnOnFlashText;

    @WillowProperty(prettyName = "Turn off flash text", optional = true, type = Type.SMART_TEXT)
    private String turnOffFlashText;

    @WillowProperty(prettyName = "Flip to back text", optional = true, type = Type.SMART_TEXT)
    private String flipToBackText;

    @WillowProperty(prettyName = "Flip to front text", optional = true, type = Type.SMART_TEXT)
    private String flipToFrontText;
}
