package com.jalrilio.openbleam.services.common.exception;

/**
 * The server URL built from the endpoint and the tenant is not a valid HTTP URL.
 */
public class OpenBleamHttpUrlFormatException extends OpenBleamServicesException {

    public OpenBleamHttpUrlFormatException() {
        super("Malformed server URL");
    }
}
