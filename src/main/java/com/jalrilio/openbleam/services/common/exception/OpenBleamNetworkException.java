/*
 * Network error carrying only a message; its constructor is public.
 */
package com.jalrilio.openbleam.services.common.exception;

public class OpenBleamNetworkException extends OpenBleamServicesException {

    public OpenBleamNetworkException(String message) {
        super(message);
    }
}
