/*
 * Runs live barcode scanning on a SurfaceView. onCreate turns the comma-separated type list in the
 * arguments into a format mask. It then builds a detector with that mask and a camera source bound
 * to the detector, so these steps must run in that order. The surface callbacks start the camera
 * once camera permission is granted and stop it when the surface is destroyed. Each detection
 * batch passes its first barcode to the presenter.
 */
package com.jalrilio.openbleam.features.vision.barcode

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.features.core.BaseFragment
import com.jalrilio.openbleam.features.vision.R

/**
 * @brief Fragment containing Barcode Detector code.
 */
class BarcodeDetectorFragment : BaseFragment<BarcodeDetectorContract.Presenter>(),
        BarcodeDetectorContract.View {
    /**
     * Created once in setupBarcode. The camera source feeds frames to it.
     */
    private lateinit var detector: BarcodeDetector
    /**
     * Sum of the library format constants for the requested types. It is 0 when no type is
     * recognised.
     */
    private var barcodeFormats: Int = 0
    private lateinit var cameraSource: CameraSource

    companion object {
        private val LOG: Logger = Adele.getLogger(this.toString())

        /**
         * Stores the raw type string under the same key that initBarcodeFormats reads. A null
         * value leaves the mask at 0.
         */
        fun newInstance(barcodeTypes: String?): BarcodeDetectorFragment {
            val fragment = BarcodeDetectorFragment()
            val bundle = Bundle()
            bundle.putString("EXTRA_BARCODE_TYPES", barcodeTypes)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.barcode_detector_frag, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The mask must be computed before the detector is built, and the detector must exist
        // before buildCamera binds to it.
        initBarcodeFormats()
        setupBarcode()
        cameraSource = buildCamera().build()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val surfaceView = requireView().findViewById<SurfaceView>(R.id.sv_barcode)
        surfaceView.holder.addCallback(object: SurfaceHolder.Callback2 {
            // Stopping here frees the camera while the view is gone. A new surfaceCreated starts
            // it again.
            override fun surfaceDestroyed(holder: SurfaceHolder) = cameraSource.stop()
            override fun surfaceCreated(holder: SurfaceHolder)
                    = checkPermission(requireActivity()) { startCamera() }
            override fun surfaceChanged(p0: SurfaceHolder, p1: Int, p2: Int, p3: Int) {}
            override fun surfaceRedrawNeeded(p0: SurfaceHolder) {}
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The detector is released first, then the camera source is stopped and released.
        detector.release()
        cameraSource.stop()
        cameraSource.release()
    }

    /**
     * For example, "QR, EAN_13" splits into "QR" and " EAN_13". After trimming, the mask becomes
     * Barcode.QR_CODE + Barcode.EAN_13. Unknown names add 0. The constants are distinct single-bit
     * flags, so a sum of different names equals their bitwise OR.
     */
    private fun initBarcodeFormats() {
        arguments?.let { arguments ->
            val types = arguments.getString("EXTRA_BARCODE_TYPES")?.split(",")
            types?.forEach { type ->
                barcodeFormats = barcodeFormats.plus(
                        when (type.trim()) {
                            "CODE_128" -> Barcode.CODE_128
                            "CODE_39" -> Barcode.CODE_39
                            "CODE_93" -> Barcode.CODE_93
                            "EAN_8" -> Barcode.EAN_8
                            "EAN_13" -> Barcode.EAN_13
                            "ITF" -> Barcode.ITF
                            "UPC_E" -> Barcode.UPC_E
                            "QR" -> Barcode.QR_CODE
                            "PDF_417" -> Barcode.PDF417
                            "AZTEC" -> Barcode.AZTEC
                            "DATA_MATRIX" -> Barcode.DATA_MATRIX
                            else -> 0
                        })
            }
        }
    }

    private fun setupBarcode() {
        // The guard keeps an existing detector if setupBarcode runs again on the same instance. A
        // mask of 0 equals the library's Barcode.ALL_FORMATS.
        if (!this::detector.isInitialized) {
            detector = BarcodeDetector.Builder(requireContext())
                    .setBarcodeFormats(barcodeFormats)
                    .build()
        }

        detector.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {}

            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                val barcodes = detections.detectedItems
                LOG.i()
                // Only the first detected item is passed on. If no presenter is attached yet,
                // mPresenter is null and the detection is dropped.
                if (barcodes.size() > 0) {
                    mPresenter?.onBarcodeSelected(requireActivity(), barcodes.valueAt(0))
                }
            }
        })

        // This toast is only a warning. Setup continues and the camera source is still built.
        if (!detector.isOperational) {
            Toast.makeText(requireContext(), "Could not set up the detector!", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * This returns the builder, and onCreate calls build(). The preview size and frame rate are
     * requests, and the camera source picks supported values close to them.
     */
    private fun buildCamera() = CameraSource.Builder(requireContext(), detector)
            .setRequestedPreviewSize(1024, 768)
            .setRequestedFps(30.0f)
            .setAutoFocusEnabled(true)

    /**
     * Permission is verified by checkPermission before surfaceCreated calls this.
     */
    @SuppressLint("MissingPermission")
    internal fun startCamera() {
        val surfaceView = requireView().findViewById<SurfaceView>(R.id.sv_barcode)
        cameraSource.start(surfaceView.holder)
    }

    /**
     * If permission is already granted, the callback runs at once. Otherwise it runs from Dexter's
     * onPermissionGranted. A denial only logs, so the camera stays off.
     */
    internal fun checkPermission(activity: Activity, onPermissionGranted: () -> Unit) {
        LOG.d()
        val granted = ContextCompat.checkSelfPermission(
                activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

        if (granted) {
            onPermissionGranted.invoke()
        } else {
            Dexter.withContext(context)
                    .withPermission(Manifest.permission.CAMERA)
                    .withListener(object : PermissionListener {
                        override fun onPermissionGranted(response: PermissionGrantedResponse)
                                = onPermissionGranted.invoke()

                        // Continuing the request lets the system dialog appear without a custom
                        // rationale. The empty let makes the expression return Unit.
                        override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?)
                                = token?.continuePermissionRequest().let {}

                        override fun onPermissionDenied(p0: PermissionDeniedResponse?) {
                            LOG.w()
                        }
                    })
                    .check()
        }
    }

    /**
     * The presenter calls this after it has set the result.
     */
    override fun onFinish() {
        activity?.finish()
    }
}
