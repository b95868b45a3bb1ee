/*
 * Lets the user draw a signature or shows a stored one, and keeps value as the path of the saved
 * drawing or the stored string. When drawing ends, the pad's bitmap is written to a file through
 * ImageUtils and its path is stored; clearing the pad sets value to null. When form data holds a
 * string, the pad is swapped for an image view that loads it, and the reset button swaps back to
 * an empty pad. On attach the label is set, form data is loaded, then read-only mode hides the
 * reset button.
 */
package com.jalrilio.openbleam.forest.components.editable

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.github.gcacace.signaturepad.views.SignaturePad
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.features.image.ImageLoader
import com.jalrilio.openbleam.features.image.load
import com.jalrilio.openbleam.forest.components.R
import com.jalrilio.openbleam.features.image.ImageUtils

/**
 * [BaseEditableComponentView] implementation for [SignatureComponent]
 */
@SuppressLint("ViewConstructor")
class SignatureComponentView(context: Context): BaseEditableComponentView(context) {

    //Views
    private val signaturePad: SignaturePad

    init {
        this.isBinaryValue = true
        val view = LayoutInflater.from(context).inflate(R.layout.component_signature_layout, this, true)
        labelTextView = view.findViewById(R.id.component_signature_textView)

        signaturePad = view.findViewById(R.id.component_signature_pad)
        signaturePad.setOnSignedListener(object: SignaturePad.OnSignedListener {

            override fun onStartSigning() {
                LOG.d()
            }

            override fun onClear() {
                LOG.d()
                value = null
            }

            override fun onSigned() {
                LOG.d()

                val signatureBitmap = signaturePad.signatureBitmap
                val uri = ImageUtils.bitmapToFile(context, signatureBitmap)
                // value holds only the file's path, not the bitmap.
                value = uri.path
                removeErrorBehavior()
            }
        })

        // Reset switches the views back and clears the pad; it does not set value directly.
        view.findViewById<Button>(R.id.component_signature_reset_button).setOnClickListener {
            signaturePad.clear()
            signaturePad.visibility = View.VISIBLE
            val imageViewSign = view.findViewById<ImageView>(R.id.imageView_signature)
            imageViewSign.visibility = View.GONE
        }
    }
    fun checkFormData() {
        if (formDataData?.stringValue != null) {
            signaturePad.visibility = View.GONE
            val image = findViewById<ImageView>(R.id.imageView_signature)
            image.visibility = View.VISIBLE
            val imageViewSign = findViewById<ImageView>(R.id.imageView_signature)
            // Stored strings starting with "http" are loaded with authentication, e.g. a remote
            // URL, while a local file path is loaded without it.
            imageViewSign.load(formDataData?.stringValue!!, ImageLoader.Builder().placeholder(R.drawable.ic_broken_image_black_48dp)
                .requiresAuthentication(formDataData?.stringValue!!.startsWith("http")).build())

            // value takes the stored string as it is, whether it is a URL or a path.
            value = formDataData?.stringValue!!
        }
    }

    fun toReadOnly() {
        if (isReadOnly || isPreviewMode) {
            inReadOnly()
            findViewById<Button>(R.id.component_signature_reset_button).visibility = View.GONE
            // Disabling the pad stops new drawing, and hiding the reset button above keeps a
            // stored image from being swapped back to the pad.
            signaturePad.isEnabled = false
        }
    }



    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        labelTextView.text = this.labelLocalized()
        // Form data is loaded first so read-only then applies to whichever of pad or image it left
        // visible.
        checkFormData()
        toReadOnly()
    }

    override fun checkDataValidation(): String? =
        null

    companion object {
        private val LOG: Logger = Adele.getLogger(this.toString())
    }
}
