/*
 * Invalid-token error carrying only a message, created within this package.
 */
package com.jalrilio.openbleam.services.common.exception;

public class TokenInvalidException extends TokenValidationException {

    TokenInvalidException(String message) {
        super(message);
    }
}
