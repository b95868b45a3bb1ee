/*
 * Settings specific to Simple Text: an HTML text and an optional label for its one button.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleText;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;

import lombok.Data;

/**
 * Simple Text specific part of the configuration.
 */
@Data
public class SimpleTextBindings {

    @WillowProperty(description = "HTML text shown", prettyName = "Text", type = Type.SMART_TEXT)
    private String text;

    /**
     * SimpleTextInstance passes the platform OK string as the fallback for this field.
     */
    @WillowProperty(description = "OK by default", prettyName = "Button text", optional = true, type = Type.SMART_TEXT)
    private String buttonText;
}
