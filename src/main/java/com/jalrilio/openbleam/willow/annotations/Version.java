package com.jalrilio.openbleam.willow.annotations;

/**
 * Versions of the workflow format; NONE means no version was given.
 */
public enum Version {
    NONE,
    V_0_3_0
}
