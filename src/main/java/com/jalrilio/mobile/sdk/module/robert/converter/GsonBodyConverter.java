/*
 * One shared instance is reached through DEFAULT_INSTANCE, as the private constructor allows no
 * other.
 */
package com.jalrilio.mobile.sdk.module.robert.converter;

/**
 * Bodies written as JSON by Gson.
 */
public final class GsonBodyConverter implements BodyConverter {

    private static final GsonBodyConverter DEFAULT = new GsonBodyConverter();

    private GsonBodyConverter() {
    }

    public static GsonBodyConverter DEFAULT_INSTANCE() {
        return DEFAULT;
    }
}
