package com.jalrilio.mdk.cassandra;

import com.jalrilio.mdk.cassandra.camera.CassandraCamera;
import com.jalrilio.mdk.cassandra.camera.standard.StandardCameraFactory;

/**
 * Holds the one camera of the app, started on first use.
 */
public final class Cassandra
{
	private static CassandraCamera camera;

	private Cassandra() { }

	public static synchronized CassandraCamera getCamera()
	{
		if (camera == null) {
			camera = StandardCameraFactory.create();
		}
		return camera;
	}
}
