/*
 * Picks the supported size whose width and height differences from the target add up least. Only a
 * strictly smaller distance replaces the best, so on a tie the earlier size wins. An empty list
 * throws at get(0).
 */
package com.jalrilio.mdk.cassandra.configurator.resolution;

import android.hardware.Camera;

import java.util.List;

/** The given size, or the supported one nearest to it. */
public class FixedResolutionConfigurator implements ResolutionConfigurator
{
	private final int width;
	private final int height;

	public FixedResolutionConfigurator(final int width, final int height)
	{
		this.width = width;
		this.height = height;
	}

	@Override
	public Camera.Size configure(final List<Camera.Size> sizes)
	{
		Camera.Size best = sizes.get(0);
		for (final Camera.Size size : sizes) {
			// Target 1280x720: 1280x960 scores 240 and 1024x768 scores 304, so 1280x960 is kept.
			if (distance(size) < distance(best)) {
				best = size;
			}
		}
		return best;
	}

	private int distance(final Camera.Size size)
	{
		return Math.abs(size.width - width) + Math.abs(size.height - height);
	}
}
