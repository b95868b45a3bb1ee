package com.jalrilio.openbleam.forest.components.utils.image

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.jalrilio.openbleam.features.image.AppGlideModule
import com.jalrilio.openbleam.forest.components.R

import java.io.File
import java.io.FileOutputStream

/**
 * Images of the form components.
 */
object ImageUtils {

    /**
     * Loads the image at url into imageView, sending the user's token as a Bearer header.
     */
    fun loadImageFromUrl(context: Context, imageView: ImageView, url: String, accessToken: String?) {
        Glide.with(context)
            .load(AppGlideModule.getUrlWithHeaders(url, accessToken))
            .error(R.drawable.ic_broken_image_black_48dp)
            .into(imageView)
    }

    /**
     * Writes the bitmap as a PNG file under files/signatures and gives its file Uri.
     */
    fun bitmapToFile(context: Context, bitmap: Bitmap): Uri {
        val file = File(File(context.filesDir, "signatures").apply { mkdirs() }, "${System.currentTimeMillis()}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }
}
