/*
 * Drives a legacy Android Camera from one background HandlerThread: each public CassandraCamera
 * method only wraps its arguments in a Message and posts it, and the handler built in
 * onLooperPrepared runs the matching handle* method on this thread. State is split in two.
 * settings always holds the latest requested values. session exists only between a successful
 * prepare and the next terminate, and holds the open Camera plus the values actually applied.
 * Changing the side or a resolution while a session is open terminates it and prepares again from
 * settings. Preview frames reach onPreviewFrame in two recycled NV21 buffers.
 */
package com.jalrilio.mdk.cassandra.camera.standard;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.TextureView;

import com.jalrilio.mdk.adele.Adele;
import com.jalrilio.mdk.adele.Logger;
import com.jalrilio.mdk.cassandra.camera.CameraSide;
import com.jalrilio.mdk.cassandra.camera.CassandraCamera;
import com.jalrilio.mdk.cassandra.camera.FocusStrategy;
import com.jalrilio.mdk.cassandra.camera.FrameCallback;
import com.jalrilio.mdk.cassandra.camera.LifecycleCallback;
import com.jalrilio.mdk.cassandra.camera.PictureCallback;
import com.jalrilio.mdk.cassandra.configurator.orientation.DisplayOrientationConfigurator;
import com.jalrilio.mdk.cassandra.configurator.orientation.FixedDisplayOrientationConfigurator;
import com.jalrilio.mdk.cassandra.configurator.resolution.MaximalResolutionConfigurator;
import com.jalrilio.mdk.cassandra.configurator.resolution.ResolutionConfigurator;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

/**
 * Callers must wait on the ready latch before calling any public method, because handler stays
 * null until onLooperPrepared has run on the new thread.
 */
final class StandardCamera extends HandlerThread implements Camera.PreviewCallback, CassandraCamera {
	static final Logger LOG = Adele.getLogger("cassandra");
	
	/**
	 * Message codes read by the switch in onLooperPrepared; each code maps to exactly one handle*
	 * method.
	 */
	private static final int PREPARE = 1;
	private static final int TERMINATE = 2;
	private static final int SIDE = 3;
	private static final int PREVIEW_OUTPUT = 4;
	private static final int FRAME_CALLBACK = 5;
	private static final int RESOLUTION = 6;
	private static final int DISPLAY_ORIENTATION = 7;
	private static final int FOCUS_STRATEGY = 8;
	private static final int FLASH = 9;
	private static final int AUTO_FOCUS = 10;
	private static final int SCHEDULE_AUTO_FOCUS = 11;
	private static final int LIFECYCLE_CALLBACK = 12;
	private static final int PICTURE_RESOLUTION = 13;
	private static final int TAKE_PICTURE = 14;
	
	/** Focus modes by order of preference, per focus strategy. */
	private static final String[] FOCUS_MODES_AUGMENTED_REALITY = {"continuous-video", "continuous-picture", "auto", "edof", "infinity", "fixed", "macro"};
	/**
	 * Unlike the other lists, this one prefers "auto", which is the mode that starts the repeated
	 * autoFocus cycle in onPreviewFrame and handleSetFocusStrategy.
	 */
	private static final String[] FOCUS_MODES_SCAN_SMALL_BLEAM = {"auto", "macro", "edof", "continuous-picture", "continuous-video", "fixed", "infinity"};
	private static final String[] FOCUS_MODES_PICTURE_TAKING = {"continuous-picture", "continuous-video", "auto", "macro", "edof", "fixed", "infinity"};
	
	/**
	 * Payload for SIDE; it keeps the view so that a side switch can prepare again on the same
	 * TextureView.
	 */
	final class SideRequest {
		final TextureView view;
		final CameraSide side;
		
		SideRequest(TextureView view, CameraSide side) {
			this.view = view;
			this.side = side;
		}
	}
	
	/**
	 * Payload for PREVIEW_OUTPUT, pairing a view with the SurfaceTexture that the camera should
	 * draw into.
	 */
	final class PreviewOutputRequest {
		final TextureView view;
		final SurfaceTexture texture;
		
		PreviewOutputRequest(TextureView view, SurfaceTexture texture) {
			this.view = view;
			this.texture = texture;
		}
	}
	
	final class ResolutionRequest {
		final TextureView view;
		final ResolutionConfigurator configurator;
		
		ResolutionRequest(TextureView view, ResolutionConfigurator configurator) {
			this.view = view;
			this.configurator = configurator;
		}
	}
	
	/**
	 * Payload for TAKE_PICTURE; the callback may be null, in which case the JPEG is dropped.
	 */
	final class PictureRequest {
		final PictureCallback callback;
		
		public PictureRequest(PictureCallback callback) {
			this.callback = callback;
		}
	}
	
	/** Requested camera parameters, applied when a camera session is opened. */
	class Settings {
		CameraSide side;
		FrameCallback frameCallback;
		ResolutionConfigurator previewResolution;
		ResolutionConfigurator pictureResolution;
		DisplayOrientationConfigurator displayOrientation;
		FocusStrategy focusStrategy;
		boolean flashOn;
		/**
		 * The three preview fields are filled only on a CameraSession, by handlePrepare; the copy
		 * in settings is never written.
		 */
		int previewWidth;
		int previewHeight;
		int previewStride;
		LifecycleCallback lifecycleCallback;
	}
	
	/**
	 * Extends Settings so it carries the same fields, here holding the values applied to the open
	 * camera rather than the requested ones.
	 */
	final class CameraSession extends Settings {
		Camera camera;
		/**
		 * Set by the first preview frame, which starts the auto focus cycle once per session.
		 */
		boolean initialized;
		boolean frameStreamStarted;     // Whether onFrameStreamStart was sent to the lifecycleCallback
		TextureView textureView;        // This one is used to detect "is this request for the same surface?"
		List<Camera.Size> previewSizes;
		List<Camera.Size> pictureSizes;
		int displayRotation;            // Actual display rotation in degrees
	}
	
	/**
	 * Written only on the handler thread, by the handle* methods; getSide reads it from the
	 * caller's thread.
	 */
	private final Settings settings = new Settings();
	/**
	 * Null when no camera is open, and assigned only as the last step of a successful
	 * handlePrepare, so every handle* method treats non-null as "camera open and configured".
	 */
	private CameraSession session;
	
	/** associates user defined TextureView and the android.graphics.SurfaceTexture in which frames from the camera will "flow". */
	private final HashMap<TextureView, SurfaceTexture> surfaceTextures = new HashMap<>();
	
	/**
	 * Overwritten by each getCameraInfo call in openCamera; because the loop breaks on a match, it
	 * afterwards describes the opened camera. The display orientation configurators and
	 * handleTakePicture read it.
	 */
	Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	private Handler handler;
	private final CountDownLatch ready;
	
	StandardCamera(CountDownLatch ready) {
		super("cassandra-std");
		this.ready = ready;
		LOG.v();
	}
	
	/**
	 * Runs on the new thread before its loop starts, so the handler is bound to this looper and
	 * all handle* methods run one at a time on this thread.
	 */
	@Override protected final void onLooperPrepared() {
		LOG.v();
		handler = new Handler(getLooper()) {
			@Override public final void handleMessage(Message msg) {
				switch (msg.what) {
					case PREPARE:      handlePrepare((TextureView) msg.obj);
						break;
					case TERMINATE:    handleTerminate((TextureView) msg.obj);
						break;
					case SIDE:         handleSetSide((SideRequest) msg.obj);
						break;
					case PREVIEW_OUTPUT:    handleSetPreviewOutput((PreviewOutputRequest) msg.obj);
						break;
					case FRAME_CALLBACK:    handleSetFrameCallback((FrameCallback) msg.obj);
						break;
					case RESOLUTION:        handleSetResolution((ResolutionRequest) msg.obj);
						break;
					case DISPLAY_ORIENTATION:   handleSetDisplayOrientation((DisplayOrientationConfigurator) msg.obj);
						break;
					case FOCUS_STRATEGY:    handleSetFocusStrategy((FocusStrategy) msg.obj);
						break;
					case FLASH:             handleSetFlash((Boolean) msg.obj);
						break;
					case AUTO_FOCUS:        handleAutoFocus();
						break;
					case SCHEDULE_AUTO_FOCUS:           handleScheduleAutoFocus();
						break;
					case LIFECYCLE_CALLBACK:            handleSetLifecycleCallback((LifecycleCallback) msg.obj);
						break;
					case PICTURE_RESOLUTION:            handleSetPictureResolution((ResolutionRequest) msg.obj);
						break;
					// Codes not listed in the switch are ignored.
					case TAKE_PICTURE:                  handleTakePicture((PictureRequest) msg.obj);
				}
			}
		};
		// Counted down only after handler is assigned, which releases callers waiting to post
		// messages.
		ready.countDown();
	}
	
	/** Opens the camera facing the given side (fills cameraInfo), retrying once if the first attempt fails. */
	private Camera openCamera(CameraSide side) {
		// A null side falls back to BACK, matching the default in handlePrepare.
		if (side == null) {
			side = CameraSide.BACK;
		}
		Camera result = null;
		// Stays -1 when no camera has the wanted facing; the method then returns null without
		// calling Camera.open.
		int cameraToOpenId = -1;
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			// The first matching index wins; with two back cameras at indices 0 and 2, camera 0 is
			// opened.
			if (side == CameraSide.FRONT && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ||
				   side == CameraSide.BACK && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraToOpenId = i;
				break;
			}
		}
		if (cameraToOpenId >= 0) {
			try {
				result = Camera.open(cameraToOpenId);
			} catch(RuntimeException e) {
				LOG.e(e, "Couldn't open the camera on 1st attempt (message: " + e.getMessage() + "). Will retry in half a second.");
			}
			// Reached when the first open threw; after a 500 ms pause one more attempt is made,
			// and null is returned if that fails too. An interrupt during the pause is only logged
			// and the retry still runs.
			if (result == null) {
				// Retry once after a short delay
				try {
					Thread.sleep(500);
				} catch(InterruptedException e) {
					LOG.w(e);
				}
				try {
					result = Camera.open(cameraToOpenId);
				} catch(RuntimeException e) {
					LOG.e(e, "Couldn't open the camera on 2nd attempt (message: " + e.getMessage() + ").");
				}
			}
		}
		return result;
	}
	
	/**
	 * Ignored while a session exists, even when textureView differs from the session's view;
	 * callers switching views must terminate first.
	 */
	private void handlePrepare(TextureView textureView) {
		LOG.v();
		if (this.session != null) {
			LOG.d("Camera already prepared"); // This is not an error.
			return;
		}
		CameraSession newSession = new CameraSession();
		newSession.textureView = textureView;
		// The default is written back into settings so that getSide reports BACK rather than null.
		if (settings.side == null) {
			settings.side = CameraSide.BACK;
		}
		// Open
		newSession.camera = openCamera(settings.side);
		// session stays null on failure, so later handle* calls skip camera work and a later
		// prepare can try again.
		if (newSession.camera == null) {
			LOG.w("Couldn't open the camera");
			return;
		}
		newSession.side = settings.side;
		Camera.Parameters parameters = newSession.camera.getParameters();
		// (\/) Preview size
		newSession.previewSizes = parameters.getSupportedPreviewSizes();
		newSession.previewResolution = settings.previewResolution;
		if (newSession.previewResolution == null) {
			newSession.previewResolution = new MaximalResolutionConfigurator();
		}
		// The configurator picks one entry from the supported sizes, and the same list is kept so
		// that handleSetResolution can compare choices later.
		Camera.Size previewSize = newSession.previewResolution.configure(newSession.previewSizes);
		parameters.setPreviewSize(previewSize.width, previewSize.height);
		newSession.previewWidth = previewSize.width;
		newSession.previewHeight = previewSize.height;
		// NV21 rows are packed, so the stride equals the width.
		newSession.previewStride = previewSize.width;
		// (\/) Picture size
		newSession.pictureSizes = parameters.getSupportedPictureSizes();
		newSession.pictureResolution = settings.pictureResolution;
		if (newSession.pictureResolution == null) {
			newSession.pictureResolution = new MaximalResolutionConfigurator();
		}
		Camera.Size pictureSize = newSession.pictureResolution.configure(newSession.pictureSizes);
		parameters.setPictureSize(pictureSize.width, pictureSize.height);
		// (\/) Focus
		newSession.focusStrategy = settings.focusStrategy;
		if (newSession.focusStrategy == null) {
			newSession.focusStrategy = FocusStrategy.AUGMENTED_REALITY;
		}
		parameters.setFocusMode(selectFocusMode(newSession.focusStrategy, parameters.getSupportedFocusModes()));
		// (\/) Flash
		newSession.flashOn = settings.flashOn;
		// If the wanted flash state is unsupported, the parameters keep the camera's current flash
		// mode.
		applyFlashMode(parameters, newSession.flashOn);
		// (\/) Preview format
		parameters.setPreviewFormat(ImageFormat.NV21);
		// A rejected parameter set is only logged; the session goes on with whatever the camera
		// kept.
		try {
			newSession.camera.setParameters(parameters);
		} catch(RuntimeException e) {
			LOG.w(e, "couldn't set the parameters of the camera");
		}
		// (\/) Things that are not in the camera parameters
		newSession.displayOrientation = settings.displayOrientation;
		if (newSession.displayOrientation == null) {
			// Default to a fixed orientation of zero degrees
			newSession.displayOrientation = new FixedDisplayOrientationConfigurator(0);
		}
		// Rotation in degrees computed from cameraInfo; the default configurator yields a fixed 0.
		newSession.displayRotation = newSession.displayOrientation.configure(cameraInfo);
		newSession.camera.setDisplayOrientation(newSession.displayRotation);
		// With this mode, frames are delivered only into buffers queued through addCallbackBuffer,
		// and onPreviewFrame hands each one back.
		newSession.camera.setPreviewCallbackWithBuffer(this);
		
		// Two NV21-sized buffers for the preview callbacks
		for (int i = 0; i < 2; ++ i) {
			// NV21 needs 12 bits per pixel; for 1280x720, 1280*3*720/2 = 1,382,400 bytes. Two
			// buffers let the camera fill one while the other is being processed.
			int len = previewSize.width * 3 * previewSize.height / 2;
			newSession.camera.addCallbackBuffer(new byte[len]);
		}
		
		// A texture recorded by an earlier setPreviewOutput for this view is attached now;
		// otherwise the preview starts without output and handleSetPreviewOutput attaches one
		// later, since session.textureView already matches this view.
		SurfaceTexture surfaceTexture = surfaceTextures.get(textureView);
		if (surfaceTexture != null) {
			LOG.i("handlePrepare() already has a surfaceTexture (%s) for textureView %s", surfaceTexture, textureView);
			try {
				newSession.camera.setPreviewTexture(surfaceTexture);
			}
			catch (IOException e) {
				LOG.e("Problem while calling camera.setPreviewTexture() in handlePrepare()", e);
			}
		}
		else {
			LOG.i("handlePrepare() did not knew about any existing surfaceTexture for textureView %s", textureView);
		}
		// (\/) applying state saved in object variable settings
		newSession.frameCallback = settings.frameCallback;
		newSession.lifecycleCallback = settings.lifecycleCallback;
		// (/\) applying state saved in object variable settings
		newSession.camera.startPreview();
		LOG.i("camera.startPreview on textureView %s", textureView);
		this.session = newSession;
	}
	
	/**
	 * textureView is only logged; whichever session is open is closed.
	 */
	private void handleTerminate(TextureView textureView) {
		LOG.v();
		if (this.session == null) {
			LOG.i("Camera already terminated for textureView %s", textureView);
			return;
		}
		// Pending auto focus messages are removed so that the focus loop cannot call autoFocus on
		// the released camera.
		handler.removeMessages(AUTO_FOCUS);
		handler.removeMessages(SCHEDULE_AUTO_FOCUS);
		// The frame callback is detached before stopping, so no further frames reach
		// onPreviewFrame for this camera.
		this.session.camera.setPreviewCallbackWithBuffer(null);
		this.session.camera.stopPreview();
		this.session.camera.release();
		LOG.i("camera stopped and released on textureView %s", textureView);
		// onFrameStreamEnd is sent even if onFrameStreamStart was never sent for this session.
		if (this.session.lifecycleCallback != null) {
			this.session.lifecycleCallback.onFrameStreamEnd();
		}
		this.session = null;
	}
	
	@Override public final void setSide(TextureView textureView, CameraSide side) {
		LOG.v();
		handler.sendMessage(obtainMessage(SIDE, new SideRequest(textureView, side)));
	}
	/**
	 * Reads settings directly, so a side still queued in a SIDE message is not yet reflected.
	 */
	@Override public final CameraSide getSide() {
		LOG.v();
		return settings.side;
	}
	@Override public final void setFrameCallback(FrameCallback frameCallback) {
		LOG.v();
		handler.sendMessage(obtainMessage(FRAME_CALLBACK, frameCallback));
	}
	@Override public final void setResolution(TextureView textureView, ResolutionConfigurator resolution) {
		LOG.v();
		handler.sendMessage(obtainMessage(RESOLUTION, new ResolutionRequest(textureView, resolution)));
	}
	@Override public final void setPictureResolution(TextureView textureView, ResolutionConfigurator resolution) {
		LOG.v();
		handler.sendMessage(obtainMessage(PICTURE_RESOLUTION, new ResolutionRequest(textureView, resolution)));
	}
	@Override public final void setDisplayOrientation(DisplayOrientationConfigurator displayOrientation) {
		LOG.v();
		handler.sendMessage(obtainMessage(DISPLAY_ORIENTATION, displayOrientation));
	}
	@Override public final int getDisplayOrientation() {
		// Copied to a local so the null check and the read use the same session while the handler
		// thread may replace it.
		CameraSession current = session;
		return current != null ? current.displayRotation : 0;
	}
	@Override public final void setFocusStrategy(FocusStrategy focusStrategy) {
		LOG.v();
		handler.sendMessage(obtainMessage(FOCUS_STRATEGY, focusStrategy));
	}
	/**
	 * Returns the first mode in the strategy's preference list that the camera supports, else the
	 * camera's first supported mode; for AUGMENTED_REALITY with supported ["auto", "macro"] this
	 * gives "auto". A null strategy goes straight to the fallback.
	 */
	private static String selectFocusMode(FocusStrategy focusStrategy, List<String> candidates) {
		if (focusStrategy == FocusStrategy.AUGMENTED_REALITY) {
			for (String candidate: FOCUS_MODES_AUGMENTED_REALITY) {
				if (candidates.contains(candidate)) {
					return candidate;
				}
			}
		}
		else if (focusStrategy == FocusStrategy.SCAN_SMALL_BLEAM) {
			for (String candidate: FOCUS_MODES_SCAN_SMALL_BLEAM) {
				if (candidates.contains(candidate)) {
					return candidate;
				}
			}
		}
		else if (focusStrategy == FocusStrategy.PICTURE_TAKING) {
			for (String candidate: FOCUS_MODES_PICTURE_TAKING) {
				if (candidates.contains(candidate)) {
					return candidate;
				}
			}
		}
		return candidates.get(0);
	}
	@Override public final void setFlash(boolean on) {
		LOG.v();
		handler.sendMessage(obtainMessage(FLASH, on));
	}
	/**
	 * Torch is preferred because it keeps the light on during preview; null means no usable "on"
	 * mode.
	 */
	private static String findOnFlashMode(Camera.Parameters parameters) {
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes != null && !modes.isEmpty()) {
			if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				return Camera.Parameters.FLASH_MODE_TORCH;
			}
			else if (modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
				return Camera.Parameters.FLASH_MODE_ON;
			}
		}
		return null;
	}
	private static String findOffFlashMode(Camera.Parameters parameters) {
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes != null && !modes.isEmpty() && modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
			return Camera.Parameters.FLASH_MODE_OFF;
		}
		return null;
	}
	/**
	 * @return true if a flash mode was set for the given state
	 */
	private static boolean applyFlashMode(Camera.Parameters parameters, boolean on) {
		String mode;
		if (on) {
			mode = findOnFlashMode(parameters);
		}
		else {
			mode = findOffFlashMode(parameters);
		}
		if (mode != null) {
			parameters.setFlashMode(mode);
			return true;
		}
		return false;
	}
	@Override public final void takePicture(final PictureCallback callback) {
		LOG.v();
		handler.sendMessage(obtainMessage(TAKE_PICTURE, new PictureRequest(callback)));
	}
	
	/**
	 * A fresh Message is built each time with no target; sendMessage sets the handler as target.
	 */
	private static Message obtainMessage(int action, Object payload) {
		Message message = new Message();
		message.what = action;
		message.obj = payload;
		return message;
	}

	@Override public final void prepare(TextureView textureView) {
		LOG.v();
		handler.sendMessage(obtainMessage(PREPARE, textureView));
	}
	
	@Override public final void terminate(TextureView textureView) {
		LOG.v();
		handler.sendMessage(obtainMessage(TERMINATE, textureView));
	}
	
	/** Records the SurfaceTexture of the given TextureView and uses it as preview output when possible. */
	@Override public final void setPreviewOutput(TextureView textureView, SurfaceTexture surfaceTexture) {
		LOG.i("setPreviewOutput - textureView=%s - surfaceTexture=%s", textureView, surfaceTexture);
		handler.sendMessage(obtainMessage(PREVIEW_OUTPUT, new PreviewOutputRequest(textureView, surfaceTexture)));
	}
	
	/**
	 * Runs on the handler thread, like the handle* methods, because the camera was opened there.
	 */
	@Override public final void onPreviewFrame(byte[] rawFrame, Camera camera) {
		if (session != null) {
			if (!session.initialized) { // First frame: start the auto focus cycle if needed
				session.initialized = true;
				LOG.v("initialization with preview");
				// When the focus mode is "auto", the first frame posts AUTO_FOCUS, which starts
				// the cycle AUTO_FOCUS, onAutoFocus, SCHEDULE_AUTO_FOCUS and again AUTO_FOCUS 500
				// ms later.
				if (Objects.equals(session.camera.getParameters().getFocusMode(), Camera.Parameters.FOCUS_MODE_AUTO)) {
					handler.sendMessage(obtainMessage(AUTO_FOCUS, null));
				}
			}
			// Sent once per session, and again after handleSetLifecycleCallback clears the flag;
			// the size is read back from the camera rather than from the session fields.
			if (session.lifecycleCallback != null && !session.frameStreamStarted) {
				session.frameStreamStarted = true;
				Camera.Parameters parameters = session.camera.getParameters();
				Camera.Size size = parameters.getPreviewSize();
				session.lifecycleCallback.onFrameStreamStart(size.width, size.height);
			}
			if (session.frameCallback != null) {
				// previewWidth is passed again as the stride, consistent with the packed NV21 rows
				// set in handlePrepare.
				session.frameCallback.onFrameReceived(
						rawFrame,
						session.previewWidth, session.previewHeight, session.previewWidth);
			}
		}
		// The buffer is queued back even when there is no session; without this the two buffers
		// run out and frames stop.
		camera.addCallbackBuffer(rawFrame);
	}
	
	/**
	 * The side is stored even with no session; an open session is restarted only when the side
	 * actually differs, reusing the request's view.
	 */
	private void handleSetSide(SideRequest sideRequest) {
		LOG.v();
		settings.side = sideRequest.side;
		if (this.session != null   &&   sideRequest.side != this.session.side) {
			handleTerminate(sideRequest.view);              // SWITCH
			handlePrepare(sideRequest.view);
		}
	}
	private void handleSetPreviewOutput(PreviewOutputRequest previewOutputRequest) {
		LOG.v("handleSetPreviewOutput - textureView=%s - surfaceTexture=%s",
				previewOutputRequest.view, previewOutputRequest.texture);
		// Recorded for every view so that a later handlePrepare on that view can attach the
		// texture.
		surfaceTextures.put(previewOutputRequest.view, previewOutputRequest.texture);
		// If the current camera is for the same textureView, we can go on.
		// If not, Camera.setPreviewTexture() will be called by handlePrepare() later.
		if (this.session != null) {
			// Attached now only when the session has no view or the same view; any other view
			// waits for its own prepare.
			if (this.session.textureView == null || this.session.textureView == previewOutputRequest.view) {
				this.session.textureView = previewOutputRequest.view;
				try {
					this.session.camera.setPreviewTexture(previewOutputRequest.texture);
				}
				catch(IOException e) {
					LOG.e("Problem while calling camera.setPreviewTexture()", e);
				}
			}
		}
	}
	private void handleSetFrameCallback(FrameCallback frameCallback) {
		LOG.v();
		settings.frameCallback = frameCallback;
		if (this.session != null) {
			this.session.frameCallback = frameCallback;
		}
	}
	/**
	 * Old and new configurators are run over the same supported sizes, and the session restarts
	 * only if the chosen size changes. If the old choice is 1920x1080 and the new one is 1280x720,
	 * it restarts; if both pick 1920x1080, the new configurator is only stored in settings.
	 */
	private void handleSetResolution(ResolutionRequest resolutionRequest) {
		LOG.v();
		settings.previewResolution = resolutionRequest.configurator;
		if (this.session != null) {
			Camera.Size oldSize = this.session.previewResolution.configure(this.session.previewSizes);
			Camera.Size newSize = resolutionRequest.configurator.configure(this.session.previewSizes);
			if (oldSize.width != newSize.width || oldSize.height != newSize.height) {
				handleTerminate(resolutionRequest.view);      // SWITCH
				handlePrepare(resolutionRequest.view);
			}
		}
	}
	/**
	 * Same rule as handleSetResolution, applied to the picture sizes; a new picture size also
	 * restarts the preview.
	 */
	private void handleSetPictureResolution(ResolutionRequest resolutionRequest) {
		LOG.v();
		settings.pictureResolution = resolutionRequest.configurator;
		if (this.session != null) {
			Camera.Size oldSize = this.session.pictureResolution.configure(this.session.pictureSizes);
			Camera.Size newSize = resolutionRequest.configurator.configure(this.session.pictureSizes);
			if (oldSize.width != newSize.width || oldSize.height != newSize.height) {
				handleTerminate(resolutionRequest.view);      // SWITCH
				handlePrepare(resolutionRequest.view);
			}
		}
	}
	/**
	 * Without a session the configurator is only stored for the next prepare. With one, the old
	 * rotation is recomputed from the previous configurator, and setDisplayOrientation is called
	 * only when the value changes.
	 */
	private void handleSetDisplayOrientation(DisplayOrientationConfigurator displayOrientation) {
		LOG.v();
		settings.displayOrientation = displayOrientation;
		if (this.session == null) {
			// We have to wait until it's accessible
		}
		else {
			int oldDisplayRotation = this.session.displayOrientation.configure(cameraInfo);
			this.session.displayRotation = displayOrientation.configure(cameraInfo);
			this.session.displayOrientation = displayOrientation;
			if (this.session.displayRotation != oldDisplayRotation) {
				this.session.camera.setDisplayOrientation(this.session.displayRotation);
			}
		}
	}
	/**
	 * After setting the mode, the actual mode is read back because setParameters may have failed;
	 * if it is "auto", AUTO_FOCUS is posted to start the focus loop, which handleScheduleAutoFocus
	 * ends once the mode is no longer "auto".
	 */
	private void handleSetFocusStrategy(FocusStrategy focusStrategy) {
		LOG.v();
		settings.focusStrategy = focusStrategy;
		if (this.session != null) {
			if (focusStrategy != this.session.focusStrategy) {
				Camera.Parameters parameters = this.session.camera.getParameters();
				String mode = selectFocusMode(focusStrategy, parameters.getSupportedFocusModes());
				LOG.v("selected focus mode: %s", mode);
				parameters.setFocusMode(mode);
				try {
					this.session.camera.setParameters(parameters);
				} catch(RuntimeException e) {
					LOG.w(e, "couldn't set the parameters of the camera");
				}
				parameters = this.session.camera.getParameters();
				String focusMode = parameters.getFocusMode();
				this.session.focusStrategy = focusStrategy;
				if (Objects.equals(focusMode, Camera.Parameters.FOCUS_MODE_AUTO)) {
					handler.sendMessage(obtainMessage(AUTO_FOCUS, null));
				}
			}
		}
	}
	/**
	 * Whatever the outcome of setParameters, flashOn is finally recomputed from the camera's
	 * reported mode, so it matches what the camera does rather than what was asked.
	 */
	private void handleSetFlash(boolean enableFlash) {
		LOG.v();
		settings.flashOn = enableFlash;
		if (this.session != null) {
			if (this.session.flashOn != enableFlash) {
				Camera.Parameters parameters = this.session.camera.getParameters();
				if (applyFlashMode(parameters, enableFlash)) {
					try {
						this.session.camera.setParameters(parameters);
					} catch(RuntimeException e) {
						LOG.w(e, "couldn't apply the flash configuration to the camera");
					}
					session.flashOn = enableFlash;
				}
			}
			String mode = this.session.camera.getParameters().getFlashMode();
			session.flashOn = Camera.Parameters.FLASH_MODE_TORCH.equals(mode) ||
					Camera.Parameters.FLASH_MODE_ON.equals(mode);
		}
	}
	/**
	 * Each completed focus pass posts SCHEDULE_AUTO_FOCUS, whether or not it succeeded, so the
	 * loop continues while the mode stays "auto".
	 */
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override public final void onAutoFocus(boolean success, final Camera camera) {
			LOG.v();
			// Schedule the next auto focus
			handler.sendMessage(obtainMessage(SCHEDULE_AUTO_FOCUS, null));
		}
	};
	
	/**
	 * autoFocus can throw, for instance while a previous pass is still running; the error is
	 * logged and the loop stops until something posts AUTO_FOCUS again.
	 */
	private void handleAutoFocus() {
		LOG.v();
		if (session != null) {
			try {
				this.session.camera.autoFocus(autoFocusCallback);
			} catch(RuntimeException e) {
				LOG.w(e, "problem while requesting the auto focus procedure (message:" + e.getMessage() + ")");
			}
		}
	}
	
	private void handleScheduleAutoFocus() {
		LOG.v();
		// Checks the live focus mode, so switching away from "auto" ends the loop after the
		// current pass.
		if (session != null && Objects.equals(this.session.camera.getParameters().getFocusMode(), Camera.Parameters.FOCUS_MODE_AUTO)) {
			handler.sendMessageDelayed(obtainMessage(AUTO_FOCUS, null), 500);
		}
	}

	/**
	 * Clearing frameStreamStarted makes the next frame send onFrameStreamStart to the new
	 * callback.
	 */
	private void handleSetLifecycleCallback(LifecycleCallback lifecycleCallback) {
		LOG.v();
		settings.lifecycleCallback = lifecycleCallback;
		if (this.session != null) {
			this.session.frameStreamStarted = false;
			this.session.lifecycleCallback = lifecycleCallback;
		}
	}
	
	/**
	 * Without a session the request is dropped and the callback is never called.
	 */
	private void handleTakePicture(final PictureRequest request) {
		LOG.v();
		if (this.session != null) {
			// The shutter sound is muted only where cameraInfo reports that it can be.
			if (cameraInfo.canDisableShutterSound) {
				this.session.camera.enableShutterSound(false);
			}
			// The size is read before capture so that the JPEG callback can report its dimensions.
			final Camera.Size pictureSize = this.session.camera.getParameters().getPictureSize();
			// Only the JPEG callback is given; shutter, raw and postview are null.
			this.session.camera.takePicture(null, null, null, new Camera.PictureCallback() {
				@Override public final void onPictureTaken(byte[] data, Camera camera) {
					LOG.v("JPEG available - len(data)=" + data.length);
					if (request.callback != null) {
						request.callback.onPictureTaken(data, pictureSize.width, pictureSize.height);
					}
					// The camera stops its preview for a capture, so the preview is restarted here
					// to resume frames.
					camera.startPreview();
				}
			});
		}
	}

}
