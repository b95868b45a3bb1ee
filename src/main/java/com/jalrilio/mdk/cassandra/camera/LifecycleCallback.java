/*
 * Reports when the frame stream starts, with its size, and ends.
 */
package com.jalrilio.mdk.cassandra.camera;

public interface LifecycleCallback
{
	void onFrameStreamStart(int width, int height);

	void onFrameStreamEnd();
}
