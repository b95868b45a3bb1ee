/*
 * Password-length error that pulls minimumLength, maximumLength and passwordLength from the
 * details map and keeps each one as text.
 */
package com.jalrilio.openbleam.services.common.exception;

import java.math.BigDecimal;
import java.util.Map;

public class InvalidPasswordLengthException extends PasswordValidationException {


    private String minimumLength;
    private String maximumLength;
    private String passwordLength;

    @SuppressWarnings("unchecked")
    InvalidPasswordLengthException(String message, Map<String, Object> details) {
        super(message, details);
        // Each entry must be a BigDecimal, or the cast throws, and a missing entry makes toString
        // throw. toString keeps the scale, so 8 gives "8" and 8.0 gives "8.0".
        minimumLength = ((BigDecimal) details.get("minimumLength")).toString();
        maximumLength = ((BigDecimal) details.get("maximumLength")).toString();
        passwordLength = ((BigDecimal) details.get("passwordLength")).toString();
    }

    public String getMinimumLength() {
        return minimumLength;
    }

    public String getMaximumLength() {
        return maximumLength;
    }

    public String getPasswordLength() {
        return passwordLength;
    }
}
