/*
 * Email error built from a message only, so getEmail() returns null.
 */
package com.jalrilio.openbleam.services.common.exception;

public class InvalidEmailException extends EmailValidationException {

    InvalidEmailException(String message) {
        super(message);
    }
}
