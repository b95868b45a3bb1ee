package com.jalrilio.openbleam.willow.meta;

/**
 * Unchecked, so it can be thrown without being declared by callers.
 */
public class MetaException extends RuntimeException {

    public MetaException(final String message) {
        super(message);
    }
}
