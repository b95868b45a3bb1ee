/*
 * Runs ImagePicker inside a plain AppCompatActivity twice: once through the camera and once
 * through the gallery. The callback records the URI lists it receives and the index of each
 * non-empty base64 result. The camera uses code 202 (group) and the gallery uses 201
 * (requestCode). Each result is fed back by calling onActivityResult with the matching code. The
 * final checks expect one URI list and one index 0 for each successful pick, and nothing for the
 * cancelled one.
 */
package com.jalrilio.openbleam.features.image

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImagePickerTest {

    @Test
    fun cameraAndGalleryHandTheirImagesToTheCallback() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light) }.setup().get()
        val picked = mutableListOf<List<Uri>>()
        val encoded = mutableListOf<Int>()
        // requestCode becomes the gallery's request code and group becomes the camera's, as the
        // two start checks below show.
        val picker = ImagePicker(activity, requestCode = 201, group = 202)
        val callback = object : ImagePickerCallback {
            override fun onUrisSelected(uris: List<Uri>) { picked += uris }
            // Only non-empty encodings are recorded, so an index appears once for each image that
            // was actually encoded.
            override fun onBase64ImageEncoded(index: Int, base64: String) { if (base64.isNotEmpty()) encoded += index }
        }
        // Writes a 4×4 PNG, which is enough image for the picker to read and encode.
        fun png(out: java.io.OutputStream) = out.use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        // camera, chosen in the picker's dialog: the photo is written where the picker asked
        picker.pick(callback)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // The dialog's item click posts work to the main looper, and idling runs it so the camera
        // intent gets started.
        shadowOf(Looper.getMainLooper()).idle()
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE to 202, camera.intent.action to camera.requestCode)
        val photo = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output is a content URI, so the test writes the photo through the content resolver
        // rather than to a file path.
        assertEquals("com.drarivex.id.android.user.fileprovider", photo.authority)
        png(activity.contentResolver.openOutputStream(photo)!!)
        // Data is null here, so the picker must rely on the output URI it chose itself.
        picker.onActivityResult(202, Activity.RESULT_OK, null)

        // gallery: the picked image comes back as the result's data
        picker.choosePhotoFromGallery()
        val gallery = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK to 201, gallery.intent.action to gallery.requestCode)
        val image = Uri.fromFile(File(activity.cacheDir, "g.png").also { png(it.outputStream()) })
        // A cancelled result must not reach the callback; the final list holds only two entries.
        picker.onActivityResult(201, Activity.RESULT_CANCELED, null)
        picker.onActivityResult(201, Activity.RESULT_OK, Intent().setData(image))

        // The camera photo is reported as a file in cacheDir/images named after the output URI's
        // last segment. The gallery image is reported exactly as it was returned.
        assertEquals(listOf(listOf(Uri.fromFile(File(activity.cacheDir, "images/${photo.lastPathSegment}"))), listOf(image)), picked)
        assertEquals(listOf(0, 0), encoded)
    }
}
