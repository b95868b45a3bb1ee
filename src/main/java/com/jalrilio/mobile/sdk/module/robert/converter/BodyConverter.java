package com.jalrilio.mobile.sdk.module.robert.converter;

/**
 * How Robert turns the bodies of the requests it keeps into text.
 */
public interface BodyConverter {
}
