package com.jalrilio.mdk.cassandra.camera;

public interface FrameCallback
{
	/** @param frame an NV21 preview frame */
	void onFrameReceived(byte[] frame, int width, int height, int rowStride);
}
