package com.jalrilio.mdk.cassandra.configurator.orientation;

import android.hardware.Camera;

public interface DisplayOrientationConfigurator
{
	/** @return the clockwise rotation in degrees of the preview for the given camera */
	int configure(Camera.CameraInfo cameraInfo);
}
