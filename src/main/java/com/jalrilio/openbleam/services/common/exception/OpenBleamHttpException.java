/*
 * Wraps a cause together with the HttpStatus that HttpStatus.getByCode returns for the numeric
 * response code, read back through httpStatus().
 */
package com.jalrilio.openbleam.services.common.exception;

public class OpenBleamHttpException extends OpenBleamServicesException {

    private HttpStatus httpStatus;

    public OpenBleamHttpException(Throwable cause, int code) {
        super(cause);
        httpStatus = HttpStatus.getByCode(code);
    }

    public HttpStatus httpStatus() {
        return httpStatus;
    }
}
