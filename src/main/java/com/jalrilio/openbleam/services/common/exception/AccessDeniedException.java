/*
 * Access-denied error; its package-private constructor lets only this package create it.
 */
package com.jalrilio.openbleam.services.common.exception;

public class AccessDeniedException extends OpenBleamServicesException {

    AccessDeniedException(String message) {
        super(message);
    }
}
