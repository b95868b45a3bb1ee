/*
 * Displays the camera preview and runs ubcode detection on every frame of the shared Cassandra
 * camera. Each frame goes to onFrameReceived. There the transforms are rebuilt if view size, frame
 * size, display orientation or camera side changed. A license is then obtained, and a DeTrack
 * session is opened for that frame. Detected bleams, with homographies mapped into view
 * coordinates, are sent to the listener when any are found. Surface callbacks attach and detach
 * the preview output. prepare and terminate bracket camera use, and every camera call passes this
 * view as its key.
 */
package com.jalrilio.openbleam.willow.tasks.UbcodeReader;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.WindowManager;

import com.jalrilio.mdk.JalrilioScanner;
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

import java.util.LinkedList;
import java.util.List;

/**
 * Acts both as the preview target (surface listener) and as the frame consumer (frame callback) of
 * the same camera.
 */
@SuppressWarnings({ "WeakerAccess", "unused" })
public class UbcodeReaderView extends TextureView implements TextureView.SurfaceTextureListener, FrameCallback {
    /*********
     * FIELD *
     *********/
    private static final Logger LOGGER = Adele.getLogger("ub-scanner-view");

    //AQUEDUC
    private final Object bleamsListenerLock;
    // While null, frames are dropped before any detection work; read and written only under
    // bleamsListenerLock.
    private BleamsListener bleamsListener;

    //ADELE
    private String curLicense;

    //RESSOURCES
    private final Matrix imageToView;
    // Both matrices start as identity. adaptGeometry rewrites them on the frame path, and
    // retrieveTags reads them there to map homographies.
    private final Matrix mirrorMatrix;

    //DETRACK
    private int curViewWidth;
    // Cached geometry; the initial zeros and null side differ from any real values, so the first
    // frame with a laid-out view always triggers adaptGeometry.
    private int curViewHeight;
    private int curImageWidth;
    private int curImageHeight;
    private int curOrientation;
    private CameraSide curSide;

    /***********
     * METHODE *
     ***********/
    //CONSTRUCTEUR
    public UbcodeReaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        //AQUEDUC
        bleamsListenerLock = new Object();

        //RESSOURCES
        imageToView = new Matrix();
        // Identity until the first geometry adaptation.
        imageToView.setValues(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f});
        mirrorMatrix = new Matrix();
        mirrorMatrix.setValues(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f});

        //ORIENTATION
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The orientation computed here is what checkAndAdaptGeometryIfNecessary reads back from
        // the camera.
        Cassandra.getCamera().setDisplayOrientation(new AutomaticOrientationConfigurator(windowManager));

        //CAMERA
        Cassandra.getCamera().setFrameCallback(this);
        // Preview output is attached only once the surface becomes available.
        setSurfaceTextureListener(this);
    }

    //INITIALISATION
    public void prepare() {
        Cassandra.getCamera().prepare(this);
    }

    //TERMINAISON
    public void terminate() {
        Cassandra.getCamera().terminate(this);
    }

    //CONFIGURATION
    public void setResolution(final ResolutionConfigurator resolutionConfigurator) {
        Cassandra.getCamera().setResolution(this, resolutionConfigurator);
    }

    public void setSide(final CameraSide side) {
        // A side change also alters curSide on the next frame, which rebuilds the alignment and
        // mirror matrices.
        Cassandra.getCamera().setSide(this, side);
    }

    public void setBleamsListener(final BleamsListener bleamsListener) {
        synchronized(bleamsListenerLock) {
            this.bleamsListener = bleamsListener;
        }
    }

    //PREPARATION / TERMINAISON SURFACE
    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        LOGGER.i("onSurfaceTextureAvailable - textureView=%s - surfaceTexture=%s", this, surface);
        Cassandra.getCamera().setPreviewOutput(this, surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
        LOGGER.i("onSurfaceTextureSizeChanged - surface=%s", surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
        LOGGER.i("onSurfaceTextureDestroyed - textureView=%s - surfaceTexture=%s", this, surface);
        // Detaches the preview from the camera before the surface is released.
        Cassandra.getCamera().setPreviewOutput(this, null);
        return true; //Caller is responsible for surface destruction
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
    }

    //FRAME CALLBACK
    @Override
    public void onFrameReceived(final byte[] buffer, final int width, final int height, final int rowStride) {
        // Runs before the license and listener checks so the view transform stays current even
        // when frames are not analysed.
        checkAndAdaptGeometryIfNecessary(width, height); //test and adapt if necessary geometry/transformation
        if(!handleLicense()) {
            return;
        }
        // Avoids opening a detection session when nobody is listening.
        synchronized(bleamsListenerLock) {
            if(bleamsListener == null) {
                return;
            }
        }
        // A session sized to this frame is created for every frame, and released below even when
        // creation returns a nonzero error.
        int error = DeTrack.createSession(width, height, getContext().getApplicationContext(), curLicense, 0);
        if(error == 0) {
            DeTrack.preprocess(buffer, rowStride);
            DeTrack.detectAndTrack();
            final List<Tag> tags = retrieveTags();
            final List<Bleam> bleams = new LinkedList<>();
            for(final Tag tag: tags) {
                if(tag instanceof Bleam) {
                    bleams.add((Bleam) tag);
                }
            }
            if(bleams.size() > 0) { //send only if bleams are detected
                synchronized(bleamsListenerLock) {
                    if(bleamsListener != null) { //check after the preprocessing
                        bleamsListener.onBleamsReceived(bleams);
                    }
                }
            }
        }
        DeTrack.releaseSession();
    }

    // For each detected index, the id is queried, then its ubcode and 3x3 homography are read by
    // id. The view homography is imageToView × H × mirrorMatrix, computed in float precision.
    private LinkedList<Tag> retrieveTags() {
        final LinkedList<Tag> tags = new LinkedList<>();
        final int bleamNb = DeTrack.getNumberOfBleams(); //ubcodes detected
        // A zero or negative count yields an empty list.
        if(bleamNb > 0) {
            for(int i = 0; i < bleamNb; i++) {
                final int id = DeTrack.getBleamId(i);
                final String ubcode = DeTrack.getBleamUbcode(id);
                final double[] hImageToBleam = new double[9];
                DeTrack.getBleamHomography(id, hImageToBleam);
                //transform homography
                final Matrix m = new Matrix();
                m.setValues(doubleArrayToFloat(hImageToBleam));
                m.preConcat(mirrorMatrix); //preConcat: models the original frame at T0 that is mirror instead of the camera image that has changed coordinate system
                m.postConcat(imageToView); //postConcat: models geometrical transformation from camera image to attached view
                float[] fHView = new float[9];
                m.getValues(fHView);
                final double[] hBleamToView = floatArrayToDouble(fHView);
                tags.add(new Bleam(id, ubcode, hImageToBleam, hBleamToView));
            }
        }
        return tags;
    }

    //UTILS
    private float[] doubleArrayToFloat(final double[] d) {
        // Narrowing cast; each value is rounded to the nearest float.
        final float[] f = new float[d.length];
        for(int i = 0; i < d.length; i++) {
            f[i] = (float) d[i];
        }
        return f;
    }

    private double[] floatArrayToDouble(final float[] f) {
        final double[] d = new double[f.length];
        for(int i = 0; i < f.length; i++) {
            d[i] = f[i];
        }
        return d;
    }

    // True only when a provider exists and yields a non-null license. The license is fetched once
    // and refetched when the provider reports a change; a null result is retried on the next
    // frame.
    private boolean handleLicense() {
        final LicenseProvider licenseProvider = JalrilioScanner.getInstance().getLicenseProvider();
        if(licenseProvider != null) {
            if(curLicense == null || licenseProvider.hasChanged()) {
                curLicense = licenseProvider.provide();
            }
            if(curLicense != null) {
                return true;
            }
        }
        return false;
    }

    private void checkAndAdaptGeometryIfNecessary(final int imageWidth, final int imageHeight) {
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        // Skipped until the view has been laid out, which also keeps adaptGeometry from dividing
        // by a zero view size.
        if(viewWidth > 0 && viewHeight > 0) {
            final int orientation = Cassandra.getCamera().getDisplayOrientation();
            final CameraSide side = Cassandra.getCamera().getSide();
            if(viewWidth != curViewWidth || viewHeight != curViewHeight || imageWidth != curImageWidth || imageHeight != curImageHeight || orientation != curOrientation || side != curSide) {
                curViewWidth = viewWidth; //change field values BEFORE the post task
                curViewHeight = viewHeight;
                curImageWidth = imageWidth;
                curImageHeight = imageHeight;
                curOrientation = orientation;
                curSide = side;
                adaptGeometry();
            }
        }
    }

    private void adaptGeometry() {
        LOGGER.i("curOrientation=%d", curOrientation);
        int curWidth;
        int curHeight;
        // At 0 or 180 the frame's sides are swapped, e.g. 640x480 is treated as 480 wide and 640
        // tall; any other value keeps them.
        if(curOrientation == 0 || curOrientation == 180) {
            curWidth = curImageHeight;
            curHeight = curImageWidth;
        } else { //90 or 270
            curWidth = curImageWidth;
            curHeight = curImageHeight;
        }

        //______________________________________ 1. KEEP IMAGE RATIO / AVOID DEFORMATION ___________________________________________
        final Matrix mView = new Matrix();
        float contentWidth, contentHeight;
        // Compares aspect ratios by cross-multiplying. Example: view 1080x1920 with curWidth 640,
        // curHeight 480 gives 691200 < 921600. contentWidth is then 1440 and scaleX 1.333, so the
        // content is stretched beyond the view and its sides are cropped around the centre.
        if(curViewWidth * curWidth < curHeight * curViewHeight) { //reduce image width
            contentWidth = (float) (curHeight * curViewHeight) / curWidth;
            final float scaleX = contentWidth / curViewWidth;
            contentHeight = curViewHeight;
            mView.setScale(scaleX, 1f, curViewWidth / 2f, curViewHeight / 2f); //apply scaleX centered
            LOGGER.i("LARGER - contentWidth=%f - viewWidth=%d", contentWidth, curViewWidth);
        } else { //reduce image height
            contentWidth = curViewWidth;
            contentHeight = (float) (curWidth * curViewWidth) / curHeight;
            final float scaleY = contentHeight / curViewHeight;
            mView.setScale(1f, scaleY, curViewWidth / 2f, curViewHeight / 2f);
            LOGGER.i("TALLER - contentHeight=%f - viewHeight=%d", contentHeight, curViewHeight);
        }
        // setTransform is posted to the UI thread; mView is a fresh local, so the frame path never
        // touches it afterwards.
        post(() -> setTransform(mView));

        //_________________________________ 2. ORIENTE CAMERA IMAGE TO THE DISPLAY ORIENTATION __________________________________
        final CameraSide side = Cassandra.getCamera().getSide();
        final Matrix mAlign = new Matrix();
        // Matrices work in normalized 0..1 coordinates. Any orientation other than 90, 180 or 270
        // is handled like 0, where the front camera maps x to 1 − x.
        if(curOrientation != 90 && curOrientation != 180 && curOrientation != 270) {
            if(side == CameraSide.BACK) {
                mAlign.setValues(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f});
            } else {
                mAlign.setValues(new float[]{-1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f});
            }
        } else if(curOrientation == 90) {
            if(side == CameraSide.BACK) {
                mAlign.setValues(new float[]{0.0f, -1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f});
            } else {
                mAlign.setValues(new float[]{0.0f, -1.0f, 1.0f, -1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f});
            }
        } else if(curOrientation == 180) {
            if(side == CameraSide.BACK) {
                mAlign.setValues(new float[]{-1.0f, 0.0f, 1.0f, 0.0f, -1.0f, 1.0f, 0.0f, 0.0f, 1.0f});
            } else {
                mAlign.setValues(new float[]{1.0f, 0.0f, 0.0f, 0.0f, -1.0f, 1.0f, 0.0f, 0.0f, 1.0f});
            }
        } else if(curOrientation == 270) {
            if(side == CameraSide.BACK) {
                mAlign.setValues(new float[]{0.0f, 1.0f, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f});
            } else {
                mAlign.setValues(new float[]{0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f});
            }
        }
        LOGGER.i("aligner=%s", mAlign);

        //_____________________________ 3 TRANSFORM MATRIX A: IMAGE (ON SENSOR) TO VIEW (MIRROR) ________________________________
        final float imgToViewX = contentWidth / curViewWidth, txImgToViewX = -(contentWidth - curViewWidth) / (2f * curViewWidth);
        final float imgToViewY = contentHeight / curViewHeight, txImgToViewY = -(contentHeight - curViewHeight) / (2f * curViewHeight);
        imageToView.setValues(new float[]{imgToViewX, 0f, txImgToViewX, 0f, imgToViewY, txImgToViewY, 0f, 0f, 1f}); //apply scale factor (contentWidth, viewWidth)
        LOGGER.i("imageToView=%s", imageToView);

        //_________________________________ 4 TRANSFORM MATRIX B: prA = imageToView o aligner ___________________________________________
        imageToView.preConcat(mAlign);
        LOGGER.i("imageToView'=%s", imageToView);

        //_________________________________ 5 UPDATE THE MIRROR MATRIX ___________________________________________________________
        if(side == CameraSide.BACK) {
            mirrorMatrix.setValues(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f});
        } else { //reverse horizontal axis
            mirrorMatrix.setValues(new float[]{-1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f});
        }
    }

    //OBJECT
    @Override
    public String toString() {
        // Short identity hash used to tell views apart in the surface log messages.
        return Integer.toHexString(System.identityHashCode(this));
    }
}
