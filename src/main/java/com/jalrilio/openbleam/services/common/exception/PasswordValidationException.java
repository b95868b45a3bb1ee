/*
 * Abstract base for password errors; its only constructor takes a details map, which subclasses
 * read after calling it.
 */
package com.jalrilio.openbleam.services.common.exception;

import java.util.Map;

public abstract class PasswordValidationException extends OpenBleamServicesException {

    PasswordValidationException(String message, Map<String, Object> details) {
        super(message, details);
    }

}
