package com.jalrilio.mdk.cassandra.configurator.resolution;

import android.hardware.Camera;

import java.util.List;

public interface ResolutionConfigurator
{
	/** @return the size to use among the supported ones */
	Camera.Size configure(List<Camera.Size> sizes);
}
