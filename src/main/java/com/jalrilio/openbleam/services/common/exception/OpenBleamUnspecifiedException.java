/*
 * Error holding only a message, created only within this package.
 */
package com.jalrilio.openbleam.services.common.exception;

public class OpenBleamUnspecifiedException extends OpenBleamServicesException {
    OpenBleamUnspecifiedException(String errorMessage) {
        super(errorMessage);
    }
}
