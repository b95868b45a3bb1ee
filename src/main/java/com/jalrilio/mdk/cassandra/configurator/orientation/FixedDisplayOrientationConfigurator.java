/*
 * Returns the degrees given at construction for every camera, ignoring its facing and mounting
 * angle.
 */
package com.jalrilio.mdk.cassandra.configurator.orientation;

import android.hardware.Camera;

public class FixedDisplayOrientationConfigurator implements DisplayOrientationConfigurator
{
	private final int degrees;

	public FixedDisplayOrientationConfigurator(final int degrees)
	{
		this.degrees = degrees;
	}

	@Override
	public int configure(final Camera.CameraInfo cameraInfo)
	{
		return degrees;
	}
}
