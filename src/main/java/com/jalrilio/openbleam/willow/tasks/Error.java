/*
 * One error-handling rule: which error code it matches, what message goes into which global
 * variable, and where control goes next.
 */
package com.jalrilio.openbleam.willow.tasks;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;

import lombok.Data;

/**
 * Within this package the simple name Error refers to this class, not java.lang.Error.
 */
@Data
public class Error {

    @WillowProperty(description = "Error code of the task to match; none matches any code", prettyName = "Code", optional = true, type = Type.SMART_TEXT)
    private String code;

    @WillowProperty(description = "Message stored in the variable", prettyName = "Message", optional = true, type = Type.SMART_TEXT)
    private String message;

    @WillowProperty(description = "Global variable receiving the message", prettyName = "Variable", optional = true, type = Type.SMART_TEXT)
    private String variable;

    /**
     * The only one of the four fields that is required.
     */
    @WillowProperty(description = "task:<id> or control:end", prettyName = "Action", type = Type.TEXT)
    private String action;
}
