/*
 * Shows a live camera preview and hands each camera frame to a barcode processor while streaming
 * is enabled. The constructor registers the view with the shared camera as its frame callback and
 * orientation source, and as its own surface listener. prepare must then be called to set the
 * focus strategy, prepare the camera and supply the processor. Each frame first compares the view
 * size, image size, display orientation and camera side with the cached values, and rebuilds the
 * preview crop, image-to-view and mirror matrices only when one of them changed.
 */
package com.jalrilio.openbleam.willow.tasks.BarcodeScanner;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.WindowManager;

import com.jalrilio.mdk.adele.Adele;
import com.jalrilio.mdk.adele.Logger;
import com.jalrilio.mdk.cassandra.Cassandra;
import com.jalrilio.mdk.cassandra.camera.CameraSide;
import com.jalrilio.mdk.cassandra.camera.FocusStrategy;
import com.jalrilio.mdk.cassandra.camera.FrameCallback;
import com.jalrilio.mdk.cassandra.configurator.orientation.AutomaticOrientationConfigurator;
import com.jalrilio.mdk.cassandra.configurator.resolution.ResolutionConfigurator;

/**
 * Android view showing a preview of the camera, and processing the frames by passing them to the barcode processor.
 */
public class BarcodeScannerView extends TextureView implements TextureView.SurfaceTextureListener, FrameCallback {
    private static final Logger LOGGER = Adele.getLogger("ub-scanner-view");

    /**
     * Null until prepare is called; frames that arrive before then are dropped after the geometry
     * check.
     */
    private BarcodeProcessor barcodeProcessor;
    /**
     * Frames reach the processor only while this is true.
     */
    private boolean streamEnabled;
    /**
     * Maps unit-square image coordinates to unit-square view coordinates, including crop overflow
     * and the aligner rotation; identity until the first geometry adaptation.
     */
    private final Matrix imageToView = new Matrix();
    /**
     * Identity for the back camera, and an x negation for the front camera.
     */
    private final Matrix mirrorMatrix;
    /**
     * Geometry used by the last adaptGeometry call; all zero and null at first, so the first frame
     * after layout always triggers an adaptation.
     */
    private int curViewWidth;
    private int curViewHeight;
    private int curImageWidth;
    private int curImageHeight;
    private int curOrientation;
    private CameraSide curSide;

    public BarcodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        imageToView.setValues(new float[]{1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f});

        mirrorMatrix = new Matrix();
        mirrorMatrix.setValues(new float[]{1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f});

        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final AutomaticOrientationConfigurator orientationConfigurator =
                new AutomaticOrientationConfigurator(windowManager);
        Cassandra.getCamera().setDisplayOrientation(orientationConfigurator);
        // The view receives frames from the shared camera from construction on, even before
        // prepare supplies a processor.
        Cassandra.getCamera().setFrameCallback(this);

        setSurfaceTextureListener(this);
    }

    /**
     * The processor and stream flag are stored after the camera is prepared, so frames delivered
     * in between still see the previous values.
     */
    public void prepare(BarcodeProcessor barcodeProcessor, boolean streamMode) {
        Cassandra.getCamera().setFocusStrategy(FocusStrategy.SCAN_SMALL_BLEAM);
        Cassandra.getCamera().prepare(this);
        this.barcodeProcessor = barcodeProcessor;
        this.streamEnabled = streamMode;
    }

    public void terminate() {
        Cassandra.getCamera().terminate(this);
    }

    public void setResolution(ResolutionConfigurator resolution) {
        Cassandra.getCamera().setResolution(this, resolution);
    }

    public void setSide(CameraSide side) {
        Cassandra.getCamera().setSide(this, side);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LOGGER.i("onSurfaceTextureAvailable - textureView=%s - surfaceTexture=%s", this, surface);
        // Width and height are ignored; the camera takes the texture as its preview target.
        Cassandra.getCamera().setPreviewOutput(this, surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        LOGGER.i("onSurfaceTextureSizeChanged - surface=%s", surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LOGGER.i("onSurfaceTextureDestroyed - textureView=%s - surfaceTexture=%s", this, surface);
        // The preview output is cleared before the texture goes away; returning true lets
        // TextureView release the SurfaceTexture itself.
        Cassandra.getCamera().setPreviewOutput(this, null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    // ===============================================================================================================
    // Frames processing
    // ===============================================================================================================

    @Override
    public void onFrameReceived(byte[] nv21, int width, int height, int bytesPerRow) {
        // The geometry runs before the processor check, so the preview transform stays correct
        // even when no processor is set.
        checkAndAdaptGeometryIfNecessary(width, height);
        // The field is read once, so the null check and the call use the same reference.
        final BarcodeProcessor processor = barcodeProcessor;
        if (processor == null) {
            return;
        }
        if (streamEnabled) {
            processor.processNv21(nv21, width, height);
        }
    }

    private void checkAndAdaptGeometryIfNecessary(int imageWidth, int imageHeight) {
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        // The view is not laid out yet; nothing is cached, so the next frame tries again.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        final int orientation = Cassandra.getCamera().getDisplayOrientation();
        final CameraSide side = Cassandra.getCamera().getSide();
        if (viewWidth != curViewWidth ||
                viewHeight != curViewHeight ||
                imageWidth != curImageWidth ||
                imageHeight != curImageHeight ||
                orientation != curOrientation ||
                side != curSide) {
            curViewWidth = viewWidth;
            curViewHeight = viewHeight;
            curImageWidth = imageWidth;
            curImageHeight = imageHeight;
            curOrientation = orientation;
            curSide = side;
            adaptGeometry();
        }
    }

    private void adaptGeometry() {
        LOGGER.i("curOrientation=%d", curOrientation);
        final int imageWidth;
        final int imageHeight;
        // For orientation 0 or 180 the frame dimensions are swapped, so a 1280x720 frame becomes
        // 720 wide by 1280 high; other orientations keep them as delivered.
        if (curOrientation == 0 || curOrientation == 180) {
            imageWidth = curImageHeight;
            imageHeight = curImageWidth;
        } else {
            imageWidth = curImageWidth;
            imageHeight = curImageHeight;
        }
        final Matrix fullCrop = new Matrix();
        final float contentWidth;
        final float contentHeight;
        // Compares aspect ratios by cross-multiplying. For a 1080x2160 view and a 1280x720 image
        // at orientation 90, 1080*1280 < 720*2160, so the content fills the height and is
        // 720*2160/1280 = 1215 wide.
        if (curViewWidth * imageWidth < imageHeight * curViewHeight) {
            contentHeight = curViewHeight;
            contentWidth = (float) (imageHeight * curViewHeight) / imageWidth;
            // The scale is about the view centre, so the overflow (1215 against 1080 in the
            // example) is cropped equally on both sides.
            fullCrop.setScale(contentWidth / curViewWidth, 1f, curViewWidth / 2f, curViewHeight / 2f);
            LOGGER.i("LARGER - contentWidth=%f - viewWidth=%d", contentWidth, curViewWidth);
        } else {
            contentWidth = curViewWidth;
            contentHeight = (float) (imageWidth * curViewWidth) / imageHeight;
            fullCrop.setScale(1f, contentHeight / curViewHeight, curViewWidth / 2f, curViewHeight / 2f);
            LOGGER.i("TALLER - contentHeight=%f - viewHeight=%d", contentHeight, curViewHeight);
        }
        // post runs setTransform on the view's UI thread instead of on the thread that delivered
        // the frame.
        post(() -> setTransform(fullCrop));
        final CameraSide side = Cassandra.getCamera().getSide();
        final Matrix aligner = new Matrix();
        // The aligner rotates or flips the unit square for each orientation and camera side; each
        // matrix maps the corners 0..1 back onto 0..1.
        if (curOrientation == 90) {
            if (side == CameraSide.BACK) {
                aligner.setValues(new float[]{0f, -1f, 1f, 1f, 0f, 0f, 0f, 0f, 1f});
            } else {
                aligner.setValues(new float[]{0f, -1f, 1f, -1f, 0f, 1f, 0f, 0f, 1f});
            }
        } else if (curOrientation == 180) {
            if (side == CameraSide.BACK) {
                aligner.setValues(new float[]{-1f, 0f, 1f, 0f, -1f, 1f, 0f, 0f, 1f});
            } else {
                aligner.setValues(new float[]{1f, 0f, 0f, 0f, -1f, 1f, 0f, 0f, 1f});
            }
        } else if (curOrientation == 270) {
            if (side == CameraSide.BACK) {
                aligner.setValues(new float[]{0f, 1f, 0f, -1f, 0f, 1f, 0f, 0f, 1f});
            } else {
                aligner.setValues(new float[]{0f, 1f, 0f, 1f, 0f, 0f, 0f, 0f, 1f});
            }
        } else {
            if (side == CameraSide.BACK) {
                aligner.setValues(new float[]{1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f});
            } else {
                aligner.setValues(new float[]{-1f, 0f, 1f, 0f, 1f, 0f, 0f, 0f, 1f});
            }
        }
        LOGGER.i("aligner=%s", aligner);
        // Scales by content/view and shifts by half the overflow. In the example, x is scaled by
        // 1.125 and shifted by -135/2160 = -0.0625, so image x 0 maps to -0.0625 and x 1 maps to
        // 1.0625.
        imageToView.setValues(new float[]{
                contentWidth / curViewWidth,
                0f,
                -(contentWidth - curViewWidth) / (curViewWidth * 2f),
                0f,
                contentHeight / curViewHeight,
                -(contentHeight - curViewHeight) / (curViewHeight * 2f),
                0f,
                0f,
                1f});
        LOGGER.i("imageToView=%s", imageToView);
        // preConcat applies the aligner to image points first, then the crop scaling.
        imageToView.preConcat(aligner);
        LOGGER.i("imageToView'=%s", imageToView);
        if (side == CameraSide.BACK) {
            mirrorMatrix.setValues(new float[]{1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f});
        } else {
            mirrorMatrix.setValues(new float[]{-1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f});
        }
    }

    @Override
    public String toString() {
        // The log messages print this short identity hash when they format the view.
        return Integer.toHexString(System.identityHashCode(this));
    }
}
