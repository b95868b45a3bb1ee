/*
 * Keeps the size with the largest width times height. Only a strictly larger count replaces it, so
 * on equal counts the earlier size wins. An empty list throws at get(0).
 */
package com.jalrilio.mdk.cassandra.configurator.resolution;

import android.hardware.Camera;

import java.util.List;

/** The size with the most pixels. */
public class MaximalResolutionConfigurator implements ResolutionConfigurator
{
	@Override
	public Camera.Size configure(final List<Camera.Size> sizes)
	{
		Camera.Size best = sizes.get(0);
		for (final Camera.Size size : sizes) {
			if (size.width * size.height > best.width * best.height) {
				best = size;
			}
		}
		return best;
	}
}
