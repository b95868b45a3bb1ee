/*
 * Conflict error carrying only a message; its constructor is public.
 */
package com.jalrilio.openbleam.services.common.exception;

public class ResourceConflictException extends OpenBleamServicesException {

    public ResourceConflictException(String message) {
        super(message);
    }
}
