package com.jalrilio.openbleam.features.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Starts the activity of the given class name within this app.
 */
fun launchActivity(context: Context, className: String) {
    context.startActivity(Intent().setClassName(context, className))
}

/**
 * Whether some installed activity can handle intent.
 */
fun isViewable(activity: Activity, intent: Intent): Boolean =
    activity.packageManager.queryIntentActivities(intent, 0).isNotEmpty()
