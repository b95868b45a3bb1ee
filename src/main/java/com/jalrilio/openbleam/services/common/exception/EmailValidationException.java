/*
 * Abstract base for email errors; the details constructor reads the "email" entry as a String,
 * while the message-only constructor leaves getEmail() returning null.
 */
package com.jalrilio.openbleam.services.common.exception;

import java.util.Map;

public abstract class EmailValidationException extends OpenBleamServicesException {

    private String mEmail;

    EmailValidationException(String message) {
        super(message);
    }

    @SuppressWarnings("unchecked")
    EmailValidationException(String message, Map<String, Object> details) {
        super(message, details);
        mEmail = (String) details.get("email");
    }

    public String getEmail() {
        return mEmail;
    }
}
