package com.jalrilio.openbleam.forest.components

import android.content.Intent

/**
 * A component that waits for the result of an activity it started through its form's activity.
 */
interface OnActivityResultComponentListener {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
