package com.jalrilio.openbleam.willow.components;

import com.jalrilio.mdk.cassandra.camera.CameraSide;

/**
 * Callback receiving the CameraSide the camera should use.
 */
public interface CameraSideSetter {
    void set(CameraSide side);
}
