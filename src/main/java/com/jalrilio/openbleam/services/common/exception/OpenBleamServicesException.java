package com.jalrilio.openbleam.services.common.exception;

import android.content.Context;

import com.jalrilio.openbleam.services.common.R;

import java.util.Map;

/**
 * Base of every error the services report. Details are the extra fields a server error carries.
 */
public class OpenBleamServicesException extends RuntimeException {

    private Map<String, Object> details;

    public OpenBleamServicesException() {
        super();
    }

    public OpenBleamServicesException(String message) {
        super(message);
    }

    public OpenBleamServicesException(Throwable cause) {
        super(cause);
    }

    public OpenBleamServicesException(String message, Map<String, Object> details) {
        super(message);
        this.details = details;
    }

    public Map<String, Object> getDetails() {
        return details;
    }

    /**
     * An error the services could not tell apart, with a message in the device language.
     */
    public static OpenBleamServicesException unspecifiedError(Context context) {
        return new OpenBleamUnspecifiedException(context.getString(R.string.openbleam_services_unspecified_error));
    }
}
