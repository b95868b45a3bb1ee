package com.jalrilio.openbleam.features.image

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jalrilio.openbleam.services.common.OpenBleamServices

/**
 * Shows the image at url as imageLoader says; an image that requires authentication is asked with
 * the user's token (Bearer).
 */
fun ImageView.load(url: String?, imageLoader: ImageLoader) {
    val model: Any? = if (imageLoader.requiresAuthentication && url != null) {
        AppGlideModule.getUrlWithHeaders(url, OpenBleamServices.getPreference("accessToken", null as String?))
    } else url
    var request = Glide.with(context).load(model).diskCacheStrategy(imageLoader.diskCacheStrategy)
    imageLoader.onlyRetrieveFromCache?.let { request = request.onlyRetrieveFromCache(it) }
    imageLoader.skipMemoryCache?.let { request = request.skipMemoryCache(it) }
    if (imageLoader.transformInCircle == true) request = request.circleCrop()
    imageLoader.placeholder?.let { request = request.placeholder(it).error(it) }
    request.listener(object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            imageLoader.callbackOnError(e)
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            imageLoader.callbackOnSuccess()
            return false
        }
    }).into(this)
}

/**
 * Shows the image at url, or placeholder while it loads and when it cannot.
 */
fun ImageView.load(url: String, @DrawableRes placeholder: Int) {
    load(url, ImageLoader.Builder().placeholder(placeholder).build())
}

/**
 * A tag image of the user's scans (cached on disk when cacheable).
 */
fun ImageView.loadBleam(url: String?, cacheable: Boolean) {
    load(url, ImageLoader.Builder()
        .requiresAuthentication(true)
        .diskCacheStrategy(if (cacheable) DiskCacheStrategy.AUTOMATIC else DiskCacheStrategy.NONE)
        .build())
}

/**
 * The user's picture, in a circle.
 */
fun ImageView.loadAvatar(url: String) {
    load(url, ImageLoader.Builder().requiresAuthentication(true).transformInCircle(true).build())
}

/**
 * Shares the image shown in imageView with text, through the chooser titled chooserTitle.
 */
fun share(imageView: ImageView, activity: Activity, text: String, @StringRes chooserTitle: Int) {
    val file = ImageUtils.getFileFromImageView(imageView, activity.cacheDir, "images", "share") ?: return
    val uri = FileProvider.getUriForFile(activity, ImageUtils.sharedProviderAuthority(activity), file)
    val intent = Intent(Intent.ACTION_SEND)
        .setType("image/png")
        .putExtra(Intent.EXTRA_STREAM, uri)
        .putExtra(Intent.EXTRA_TEXT, text)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    activity.startActivity(Intent.createChooser(intent, activity.getString(chooserTitle)))
}
