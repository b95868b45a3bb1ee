package com.jalrilio.openbleam.features.sniper

import android.animation.Animator
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalrilio.openbleam.services.common.OpenBleamServices
import com.jalrilio.openbleam.services.startServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import com.jalrilio.mdk.SniperTest
import java.io.ByteArrayOutputStream
import java.time.Duration

/** Photo mode: a picked photo is scanned under the scan bar; the detector stands behind the MDK licence. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [SniperTest.RegionDecoder::class])
class SniperScreensTest {

    @Test
    fun pickedPhotoIsScanned_theLicenceRefusesIt_retakeIsOffered() {
        startServices(signIn = false)
        OpenBleamServices.savePreference("license", "YOUR_MDK_LICENSE_KEY")
        val picker = Robolectric.buildActivity(SniperImagePickerActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val pick = shadowOf(picker).nextStartedActivityForResult
        assertEquals(201, pick.requestCode)
        // a gallery photo, read as a stream (Robolectric's legacy graphics decode no file descriptor)
        val photo = ByteArrayOutputStream().also { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val uri = Uri.parse("content://gallery/photo/1")
        shadowOf(picker.contentResolver).registerInputStreamSupplier(uri) { photo.inputStream() }
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertTrue(picker.isFinishing)

        val viewer = Robolectric.buildActivity(SniperImageViewerActivity::class.java, shadowOf(picker).nextStartedActivity).setup().get()
        val bar = viewer.findViewById<View>(R.id.progress_scanning_bar)
        assertEquals(View.VISIBLE, bar.visibility)
        // the answer shows from the scan bar's second pass on: here the refusal, and the retake offer. Robolectric
        // plays an endless animation twice only: the passes a device goes on with are given to its listeners.
        val fragment = viewer.supportFragmentManager.fragments.filterIsInstance<SniperImageViewerFragment>().single()
        val animator = SniperImageViewerFragment::class.java.getDeclaredField("animator").apply { isAccessible = true }.get(fragment) as Animator
        val message = viewer.getString(R.string.sniper_snackbar_message)
        var waited = 0
        while (viewer.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text != message) {
            check(waited++ < 40) { "no answer" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            if (!animator.isRunning) animator.listeners.forEach { it.onAnimationRepeat(animator) }
        }
        assertEquals(View.GONE, bar.visibility)
        viewer.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertEquals(SniperImagePickerActivity::class.java.name, shadowOf(viewer).nextStartedActivity.component!!.className)

        // a rotation keeps one viewer, on the same photo
        val rotated = Robolectric.buildActivity(SniperImageViewerActivity::class.java, viewer.intent).setup().recreate().get()
        assertEquals(viewer.intent.getStringExtra("sniperImageUri"),
            rotated.supportFragmentManager.fragments.filterIsInstance<SniperImageViewerFragment>().single().imageUri.toString())
    }
}
