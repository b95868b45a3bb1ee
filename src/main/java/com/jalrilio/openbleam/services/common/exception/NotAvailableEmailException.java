/*
 * Email error built with details, so getEmail() returns the map's "email" entry.
 */
package com.jalrilio.openbleam.services.common.exception;

import java.util.Map;

public class NotAvailableEmailException extends EmailValidationException {

    NotAvailableEmailException(String message, Map<String, Object> details) {
        super(message, details);
    }
}
