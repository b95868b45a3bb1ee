/*
 * Declares the camera operations: the preview lifecycle and output per texture view, the facing,
 * preview and picture sizes chosen by configurators, the display rotation, focus and flash. Frames
 * and still pictures are delivered through callbacks.
 */
package com.jalrilio.mdk.cassandra.camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.jalrilio.mdk.cassandra.configurator.orientation.DisplayOrientationConfigurator;
import com.jalrilio.mdk.cassandra.configurator.resolution.ResolutionConfigurator;

/**
 * A camera driven by requests; the view names the preview a request is for.
 */
public interface CassandraCamera
{
	void prepare(TextureView textureView);

	void terminate(TextureView textureView);

	void setSide(TextureView textureView, CameraSide side);

	CameraSide getSide();

	void setFrameCallback(FrameCallback frameCallback);

	void setResolution(TextureView textureView, ResolutionConfigurator resolution);

	void setPictureResolution(TextureView textureView, ResolutionConfigurator resolution);

	void setDisplayOrientation(DisplayOrientationConfigurator displayOrientation);

	/**
	 * The rotation in degrees, the kind of value a DisplayOrientationConfigurator computes.
	 */
	int getDisplayOrientation();

	void setFocusStrategy(FocusStrategy focusStrategy);

	void setFlash(boolean on);

	void takePicture(PictureCallback callback);

	void setPreviewOutput(TextureView textureView, SurfaceTexture surfaceTexture);
}
