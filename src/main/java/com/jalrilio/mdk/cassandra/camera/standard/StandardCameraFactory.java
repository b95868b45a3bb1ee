/*
 * Blocks the caller until the new camera thread counts the latch down.
 */
package com.jalrilio.mdk.cassandra.camera.standard;

import com.jalrilio.mdk.cassandra.camera.CassandraCamera;

import java.util.concurrent.CountDownLatch;

/**
 * Starts a camera thread and returns once it takes requests.
 */
public final class StandardCameraFactory
{
	private StandardCameraFactory() { }

	public static CassandraCamera create()
	{
		final CountDownLatch ready = new CountDownLatch(1);
		final StandardCamera camera = new StandardCamera(ready);
		camera.start();
		boolean interrupted = false;
		while (true) {
			try {
				ready.await();
				break;
			}
			catch (final InterruptedException e) {
				interrupted = true;
			}
		}
		// An interruption does not end the wait, so the camera is always ready before it is
		// returned. The flag is set again afterwards so the caller still sees it.
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		return camera;
	}
}
