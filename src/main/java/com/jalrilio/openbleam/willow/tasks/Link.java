/*
 * A transition rule with two required fields, read by Gson from the YAML keys condition and
 * action.
 */
package com.jalrilio.openbleam.willow.tasks;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;

import lombok.Data;

@Data
public class Link {

    /**
     * Kept as text, like every SMART_BOOLEAN.
     */
    @WillowProperty(description = "The link is followed when this is true", prettyName = "Condition", type = Type.SMART_BOOLEAN)
    private String condition;

    @WillowProperty(description = "task:<id> or control:end", prettyName = "Action", type = Type.TEXT)
    private String action;
}
