package com.jalrilio.openbleam.forest.components.editable

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.features.image.ImagePicker
import com.jalrilio.openbleam.features.image.ImagePickerCallback
import com.jalrilio.openbleam.forest.components.OnActivityResultComponentListener
import com.jalrilio.openbleam.forest.components.R
import com.jalrilio.openbleam.features.image.ImageUtils
import java.io.File

/**
 * [BaseEditableComponentView] implementation for [ImagePickerComponent]: images taken with the camera
 * or chosen in the gallery, up to [maxImagesFromComponent] (0: no limit). The value is the list of
 * the local paths of the picked images, null when there are none; given URLs are only shown.
 */
class ImagePickerComponentView(context: Context) : BaseEditableComponentView(context), OnActivityResultComponentListener {

    enum class ImagePickerSource { CAMERA, GALLERY }

    var sources: List<ImagePickerSource> = emptyList()
    var maxImagesFromComponent: Int = 0

    private val cameraButton: Button
    private val galleryButton: Button
    private val imagesLayout: LinearLayout
    private val paths = mutableListOf<String>()
    private var imagePicker: ImagePicker? = null

    init {
        LOG.d()
        isBinaryValue = true
        val view = LayoutInflater.from(context).inflate(R.layout.component_imagepicker_layout, this, true)
        labelTextView = view.findViewById(R.id.component_imagepicker_textView)
        cameraButton = view.findViewById(R.id.component_imagepicker_camera_button)
        galleryButton = view.findViewById(R.id.component_imagepicker_gallery_button)
        imagesLayout = view.findViewById(R.id.component_imagepicker_images_layout)
        cameraButton.setOnClickListener { picker().takePhotoFromCamera() }
        galleryButton.setOnClickListener { picker().choosePhotoFromGallery() }
    }

    // Request codes from the order, as the barcode component does, in a range of their own.
    private fun picker() = imagePicker ?: ImagePicker(activity, 10000 + order * 2, 10001 + order * 2).also {
        it.setCallback(object : ImagePickerCallback {
            override fun onUrisSelected(uris: List<Uri>) {
                uris.take(remaining()).forEach { uri -> copyToFile(uri)?.let { addImage(it) } }
                removeErrorBehavior()
            }

            override fun onBase64ImageEncoded(index: Int, base64: String) {
                LOG.d()
            }
        })
        imagePicker = it
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 10000 + order * 2 || requestCode == 10001 + order * 2) {
            imagePicker?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        labelTextView.text = labelLocalized()
        // A draft gives local paths, a submitted form data the URLs of its images.
        if (imagesLayout.childCount == 0) {
            (formDataData?.stringArrayValue ?: value as? List<*>)?.forEach { addImage(it.toString()) }
        }
        if (isReadOnly || isPreviewMode) {
            inReadOnly()
            cameraButton.visibility = View.GONE
            galleryButton.visibility = View.GONE
        } else {
            cameraButton.visibility = if (ImagePickerSource.CAMERA in sources) View.VISIBLE else View.GONE
            galleryButton.visibility = if (ImagePickerSource.GALLERY in sources) View.VISIBLE else View.GONE
            updateButtons()
        }
    }

    private fun remaining() = if (maxImagesFromComponent > 0) maxImagesFromComponent - paths.size else Int.MAX_VALUE

    private fun addImage(pathOrUrl: String) {
        val size = (96 * resources.displayMetrics.density).toInt()
        val imageView = ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(size, size)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        imagesLayout.addView(imageView)
        if (pathOrUrl.startsWith("http")) {
            ImageUtils.loadImageFromUrl(context, imageView, pathOrUrl, accessToken)
        } else {
            Glide.with(context).load(File(pathOrUrl)).into(imageView)
            paths.add(pathOrUrl)
        }
        value = if (paths.isEmpty()) null else paths.toList()
        updateButtons()
    }

    private fun updateButtons() {
        cameraButton.isEnabled = remaining() > 0
        galleryButton.isEnabled = remaining() > 0
    }

    // The picked image is copied into the app's files, so the path stays valid for a draft.
    private fun copyToFile(uri: Uri): String? = try {
        val file = File(File(context.filesDir, "form_images").apply { mkdirs() }, "${System.nanoTime()}.jpg")
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        file.absolutePath
    } catch (e: Exception) {
        LOG.e(e)
        null
    }

    override fun checkDataValidation(): String? = null

    companion object {
        private val LOG: Logger = Adele.getLogger(this.toString())
    }
}
