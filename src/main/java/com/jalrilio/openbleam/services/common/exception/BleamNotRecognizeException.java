/*
 * Error with a public constructor that takes no message and a package-private one that takes a
 * message.
 */
package com.jalrilio.openbleam.services.common.exception;

public class BleamNotRecognizeException extends OpenBleamServicesException {

    public BleamNotRecognizeException() {

    }

    BleamNotRecognizeException(String message) {
        super(message);
    }
}
