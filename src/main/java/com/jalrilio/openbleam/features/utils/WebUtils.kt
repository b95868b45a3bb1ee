package com.jalrilio.openbleam.features.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens url in the browser (or the app that handles it).
 */
fun openWebUrl(context: Context, url: String) = context.openWebUrl(url)

@JvmName("openWebUrlFrom")
fun Context.openWebUrl(url: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
