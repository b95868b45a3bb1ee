package com.jalrilio.openbleam.services.common.exception;

/**
 * A request that succeeded but found nothing.
 */
public class EmptyResultException extends OpenBleamServicesException {
}
