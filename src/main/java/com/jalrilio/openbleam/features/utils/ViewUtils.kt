package com.jalrilio.openbleam.features.utils

import android.app.Activity

object ViewUtils {

    /**
     * The height of the activity's display, in pixels.
     */
    fun getHeight(activity: Activity): Int = activity.resources.displayMetrics.heightPixels
}
