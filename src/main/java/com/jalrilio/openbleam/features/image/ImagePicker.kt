package com.jalrilio.openbleam.features.image

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.jalrilio.openbleam.features.core.R
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Picks a photo from the gallery (requestCode) or takes one with the camera (group). The host
 * activity hands its results to onActivityResult, which reports the image to the callback.
 */
class ImagePicker(private val activity: Activity, private val requestCode: Int, private val group: Int) {

    private var callback: ImagePickerCallback? = null
    private var onDialogCanceled: (() -> Unit)? = null
    private var photoUri: Uri? = null

    fun setCallback(callback: ImagePickerCallback) {
        this.callback = callback
    }

    fun setOnDialogCanceled(onDialogCanceled: () -> Unit) {
        this.onDialogCanceled = onDialogCanceled
    }

    /**
     * Lets the user choose the camera or the gallery.
     */
    fun pick(callback: ImagePickerCallback) {
        this.callback = callback
        AlertDialog.Builder(activity)
            .setTitle(R.string.image_picker_title)
            .setItems(arrayOf(activity.getString(R.string.image_picker_camera), activity.getString(R.string.image_picker_gallery))) { _, which ->
                if (which == 0) takePhotoFromCamera() else choosePhotoFromGallery()
            }
            .setOnCancelListener { onDialogCanceled?.invoke() }
            .show()
    }

    /**
     * The camera writes the photo in a file of the app's cache, shared through its file provider;
     * the callback gets the file's own URI (ImageUtils.getRealPathFromContentURI reads its path).
     */
    fun takePhotoFromCamera() {
        val file = File(File(activity.cacheDir, "images").apply { mkdirs() }, "photo_${System.currentTimeMillis()}.jpg")
        photoUri = Uri.fromFile(file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, ImageUtils.sharedProviderAuthority(activity), file))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, group)
    }

    fun choosePhotoFromGallery() {
        activity.startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode)
    }

    /**
     * Results of other requests, and cancelled ones, are ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        val uris = when (requestCode) {
            group -> listOfNotNull(photoUri)
            this.requestCode -> listOfNotNull(data?.data)
            else -> return
        }
        callback?.onUrisSelected(uris)
        uris.forEachIndexed { index, uri -> encode(uri)?.let { callback?.onBase64ImageEncoded(index, it) } }
    }

    /**
     * The image at most MAX_SIZE on its longer side, as Base64 PNG; null when it cannot be read.
     */
    private fun encode(uri: Uri): String? {
        val bitmap = activity.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
        val bytes = ByteArrayOutputStream()
        ImageUtils.getResizedBitmap(bitmap, MAX_SIZE).compress(Bitmap.CompressFormat.PNG, 100, bytes)
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)
    }

    companion object {
        private const val MAX_SIZE = 1024
    }
}
