/*
 * Token-signature error carrying only a message, created within this package.
 */
package com.jalrilio.openbleam.services.common.exception;

public class TokenSignatureException extends TokenValidationException {

    TokenSignatureException(String message) {
        super(message);
    }
}
