/*
 * Bad-credentials error carrying only a message; its constructor is public.
 */
package com.jalrilio.openbleam.services.common.exception;

public class BadCredentialsException extends OpenBleamServicesException {

    public BadCredentialsException(String message) {
        super(message);
    }
}
