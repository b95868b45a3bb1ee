/*
 * Abstract base for token errors, offering package-private constructors with or without a details
 * map for subclasses to pick from.
 */
package com.jalrilio.openbleam.services.common.exception;

import java.util.Map;

public abstract class TokenValidationException extends OpenBleamServicesException {

    TokenValidationException(String message) {
        super(message);
    }

    TokenValidationException(String message, Map<String, Object> details) {
        super(message, details);
    }

}
