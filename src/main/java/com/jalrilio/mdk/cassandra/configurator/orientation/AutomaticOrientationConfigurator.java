/*
 * Combines the sensor's mounting angle with the current display rotation (0 to 3, times 90),
 * mirroring the sum for front cameras.
 */
package com.jalrilio.mdk.cassandra.configurator.orientation;

import android.hardware.Camera;
import android.view.WindowManager;

/** The preview upright on the display as it is rotated now. */
public class AutomaticOrientationConfigurator implements DisplayOrientationConfigurator
{
	private final WindowManager windowManager;

	public AutomaticOrientationConfigurator(final WindowManager windowManager)
	{
		this.windowManager = windowManager;
	}

	@Override
	public int configure(final Camera.CameraInfo cameraInfo)
	{
		final int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Sensor at 90 and display turned once (90): front gives (360 - 180 % 360) % 360 =
			// 180, back gives (90 - 90 + 360) % 360 = 0.
			return (360 - (cameraInfo.orientation + degrees) % 360) % 360;
		}
		return (cameraInfo.orientation - degrees + 360) % 360;
	}
}
