/*
 * Receives a captured still as JPEG bytes with its size.
 */
package com.jalrilio.mdk.cassandra.camera;

public interface PictureCallback
{
	void onPictureTaken(byte[] jpeg, int width, int height);
}
