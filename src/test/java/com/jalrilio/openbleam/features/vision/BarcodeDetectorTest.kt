/*
 * Tests BarcodeDetectorActivity under Robolectric, where no camera frames arrive. A fake camera is
 * registered, the surface callbacks are fired by hand, and the camera permission is granted
 * through Dexter's activity. A detection is then pushed straight into the detector's processor.
 * The order matters: the preview size stays null until the permission result is handled, and the
 * activity only finishes with a result once a detection reaches the processor. field() reads
 * private fields by walking up the superclasses, so it also finds fields declared in library base
 * classes.
 */
package com.jalrilio.openbleam.features.vision

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Looper
import android.util.SparseArray
import android.view.SurfaceView
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.karumi.dexter.DexterActivity
import com.jalrilio.openbleam.features.vision.barcode.BarcodeDetectorActivity
import com.jalrilio.openbleam.features.vision.barcode.BarcodeDetectorFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera

/** The barcode screen with Google Vision: the device's camera gives no frames here, so detections are handed to the detector's processor. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BarcodeDetectorTest {

    @Test
    fun cameraStartsOnceAllowed_firstBarcodeIsTheResult() {
        // Registering camera info for id 0 gives the CameraSource a camera it can open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        val intent = Intent(RuntimeEnvironment.getApplication(), BarcodeDetectorActivity::class.java)
            .putExtra("REQUEST_CODE", 7).putExtra("EXTRA_BARCODE_TYPES", "QR, EAN_13")
        val activity = Robolectric.buildActivity(BarcodeDetectorActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<BarcodeDetectorFragment>().single()
        val camera = field<CameraSource>(fragment, "cameraSource")
        // The fake surface holder lets the test call surfaceCreated itself, since no real surface
        // is ever created.
        val holder = shadowOf(activity.findViewById<SurfaceView>(R.id.sv_barcode)).fakeSurfaceHolder

        // on first use the preview waits for the camera permission, asked through Dexter
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        assertNull(camera.previewSize)
        // Dexter asks for the permission by starting its own activity, and that started intent is
        // read from the application's shadow.
        val ask = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, ask).setup().get()
        val request = shadowOf(dexter).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The grant is both recorded on the application and passed to onRequestPermissionsResult,
        // so the permission check and the callback agree.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(camera.previewSize)

        // the first barcode detected is returned
        val barcodes = SparseArray<Barcode>().apply { put(0, Barcode().apply { displayValue = "4006381333931" }) }
        val detector = field<Detector<Barcode>>(fragment, "detector")
        // Detector's processor field is found by its type rather than by name. single() throws
        // unless exactly one declared field has that type.
        field<Detector.Processor<Barcode>>(detector, Detector::class.java.declaredFields.single { it.type == Detector.Processor::class.java }.name)
            .receiveDetections(Detector.Detections(barcodes, null, true))
        // The activity finishes with RESULT_OK, and the display value of the first barcode is
        // returned in EXTRA_BARCODE_DETECTED.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("4006381333931", shadowOf(activity).resultIntent.getStringExtra("EXTRA_BARCODE_DETECTED"))
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> field(owner: Any, name: String): T {
        var type: Class<*> = owner.javaClass
        // If no class in the chain declares the field, the walk reaches a null superclass and
        // throws instead of returning a value.
        while (type.declaredFields.none { it.name == name }) type = type.superclass
        return type.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T
    }
}
