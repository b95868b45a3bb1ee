package com.jalrilio.openbleam.services.common.utils;

public final class Utils {

    private Utils() {
    }

    /**
     * Returns the reference, or throws NullPointerException with the message when it is null.
     */
    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }
}
