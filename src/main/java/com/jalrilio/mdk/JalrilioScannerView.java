/*
 * A TextureView tied to the camera returned by Cassandra.getCamera(). Construction sets the
 * camera's display orientation and registers this view as both its frame callback and its own
 * surface listener. The preview output is attached when the surface appears and detached when it
 * is destroyed. prepare, terminate, resolution and side are passed on with this view as the first
 * argument. Each frame is analysed in its own DeTrack session, which is released before the
 * listeners are called under the lock that guards them.
 */
package com.jalrilio.mdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.WindowManager;

import com.jalrilio.mdk.adele.Adele;
import com.jalrilio.mdk.adele.Logger;
import com.jalrilio.mdk.cassandra.Cassandra;
import com.jalrilio.mdk.cassandra.camera.CameraSide;
import com.jalrilio.mdk.cassandra.camera.FrameCallback;
import com.jalrilio.mdk.cassandra.configurator.orientation.AutomaticOrientationConfigurator;
import com.jalrilio.mdk.cassandra.configurator.resolution.ResolutionConfigurator;
import com.jalrilio.mdk.detrack.DeTrack;
import com.jalrilio.mdk.license.LicenseProvider;
import com.jalrilio.mdk.tag.Bleam;
import com.jalrilio.mdk.tag.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the camera preview and runs DeTrack on every frame while detection is enabled and a
 * licence is provided. The tags of each frame go to the listeners, in a new list each time.
 */
public class JalrilioScannerView extends TextureView implements TextureView.SurfaceTextureListener, FrameCallback
{
	private static final Logger LOG = Adele.getLogger("scanner-view");

	/**
	 * Guards both listener fields; while a frame is handed out, the setters wait until the
	 * listener calls return.
	 */
	private final Object listenerLock = new Object();
	private ImageProcessedListener imageProcessedListener;
	private ImageProcessedWithRawDataListener imageProcessedWithRawDataListener;

	public JalrilioScannerView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Cassandra.getCamera().setDisplayOrientation(new AutomaticOrientationConfigurator(windowManager));
		Cassandra.getCamera().setFrameCallback(this);
		setSurfaceTextureListener(this);
	}

	public void prepare()
	{
		Cassandra.getCamera().prepare(this);
	}

	public void terminate()
	{
		Cassandra.getCamera().terminate(this);
	}

	public void setResolution(final ResolutionConfigurator resolutionConfigurator)
	{
		Cassandra.getCamera().setResolution(this, resolutionConfigurator);
	}

	public void setSide(final CameraSide side)
	{
		Cassandra.getCamera().setSide(this, side);
	}

	public void setImageProcessedListener(final ImageProcessedListener listener)
	{
		synchronized (listenerLock) {
			imageProcessedListener = listener;
		}
	}

	public void setImageProcessedWithRawDataListener(final ImageProcessedWithRawDataListener listener)
	{
		synchronized (listenerLock) {
			imageProcessedWithRawDataListener = listener;
		}
	}

	@Override
	public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height)
	{
		Cassandra.getCamera().setPreviewOutput(this, surface);
	}

	@Override
	public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height)
	{
	}

	@Override
	public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface)
	{
		Cassandra.getCamera().setPreviewOutput(this, null);
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(final SurfaceTexture surface)
	{
	}

	@Override
	public void onFrameReceived(final byte[] buffer, final int width, final int height, final int rowStride)
	{
		// Settings are read for each frame, so a toggle takes effect from the next frame.
		final JalrilioScanner scanner = JalrilioScanner.getInstance();
		final LicenseProvider licenseProvider = scanner.getLicenseProvider();
		if (!scanner.isDetectionEnabled() || licenseProvider == null) {
			return;
		}
		// A session is created for each frame, sized to that frame; multi-bleam mode is passed as
		// 1 or 0.
		final int error = DeTrack.createSession(width, height, getContext().getApplicationContext(), licenseProvider.provide(), scanner.isMultiBleams() ? 1 : 0);
		if (error != 0) {
			LOG.e("DeTrack refused the session, error %d", error);
			// The session is released even when refused, and the frame is dropped without any
			// listener call.
			DeTrack.releaseSession();
			return;
		}
		DeTrack.preprocess(buffer, rowStride);
		DeTrack.detectAndTrack();
		final List<Tag> tags = new ArrayList<>();
		for (int i = 0; i < DeTrack.getNumberOfBleams(); i++) {
			final int id = DeTrack.getBleamId(i);
			// A new array for each bleam, so no two Bleams share one.
			final double[] homography = new double[9];
			DeTrack.getBleamHomography(id, homography);
			// The preview fills the view, so the normalized image and view coordinates are the same.
			tags.add(new Bleam(id, DeTrack.getBleamUbcode(id), homography, homography));
		}
		// Released before the listeners run; the tags have already been copied out of the session.
		DeTrack.releaseSession();
		synchronized (listenerLock) {
			if (imageProcessedListener != null) {
				// Each listener gets its own copy, so changes one listener makes to its list never
				// reach the other.
				imageProcessedListener.onImageProcessed(new ArrayList<>(tags));
			}
			if (imageProcessedWithRawDataListener != null) {
				// The frame buffer is passed on as received, without copying.
				imageProcessedWithRawDataListener.onImageProcessed(new ArrayList<>(tags), buffer, width, height);
			}
		}
	}
}
