/*
 * Holds the Simple Input settings as optional smart texts for the engine to evaluate: the label,
 * hint, starting value and button text of a single input.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleInput;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;

import lombok.Data;

/**
 * Simple Input specific part of the configuration.
 */
@Data
public class SimpleInputBindings {

    @WillowProperty(description = "Text shown above the field", prettyName = "Label", optional = true, type = Type.SMART_TEXT)
    private String label;

    @WillowProperty(prettyName = "Hint", optional = true, type = Type.SMART_TEXT)
    private String hint;

    @WillowProperty(description = "Initial value", prettyName = "Value", optional = true, type = Type.SMART_TEXT)
    private String value;

    @WillowProperty(description = "OK by default", prettyName = "Button text", optional = true, type = Type.SMART_TEXT)
    private String buttonText;
}
