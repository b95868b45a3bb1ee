package com.jalrilio.openbleam.willow.components;

/**
 * Callback receiving the enabled state of the camera flash.
 */
public interface CameraFlashSetter {
    void set(boolean enabled);
}
