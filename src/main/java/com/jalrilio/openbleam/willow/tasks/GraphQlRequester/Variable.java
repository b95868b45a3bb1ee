package com.jalrilio.openbleam.willow.tasks.GraphQlRequester;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;

import lombok.Data;

/**
 * A variable of a GraphQL request.
 */
@Data
public class Variable {

    @WillowProperty(prettyName = "Name", type = Type.TEXT)
    private String name;

    /**
     * Typed Object, not String, so Gson can hold a YAML map or list here as a map or list instead
     * of failing on it.
     */
    @WillowProperty(prettyName = "Value", type = Type.SMART_TEXT)
    private Object value;
}
