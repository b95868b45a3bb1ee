/*
 * Password error that reads the "format" entry of the details map as a String and exposes it
 * through getFormat().
 */
package com.jalrilio.openbleam.services.common.exception;

import java.util.Map;

public class InvalidPasswordFormatException extends PasswordValidationException {

    private String format;

    @SuppressWarnings("unchecked")
    InvalidPasswordFormatException(String message, Map<String, Object> details) {
        super(message, details);
        format = (String) details.get("format");
    }

    public String getFormat() {
        return format;
    }
}
