/*
 * Expired-token error that reads "jti" and "expirationDate" from the details map as Strings; the
 * expiration date is kept as text and never parsed.
 */
package com.jalrilio.openbleam.services.common.exception;

import java.util.Map;

public class TokenExpiredException extends TokenValidationException {

    private String jti;
    private String expirationDate;

    @SuppressWarnings("unchecked")
    TokenExpiredException(String message, Map<String, Object> details) {
        super(message, details);
        jti = (String) details.get("jti");
        expirationDate = (String) details.get("expirationDate");
    }

    public String getJti() {
        return jti;
    }

    public String getExpirationDate() {
        return expirationDate;
    }
}
