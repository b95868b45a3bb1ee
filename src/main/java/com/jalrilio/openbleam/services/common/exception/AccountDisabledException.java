/*
 * Account-disabled error, created only from within this package through its message constructor.
 */
package com.jalrilio.openbleam.services.common.exception;

public class AccountDisabledException extends OpenBleamServicesException {

    AccountDisabledException(String message) {
        super(message);
    }
}
