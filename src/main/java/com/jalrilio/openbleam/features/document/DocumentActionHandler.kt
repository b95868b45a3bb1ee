/*
 * Sends http and https links ending in ".pdf" to DocumentPdfActivity and returns false for every
 * other URI, so the caller knows it was not handled.
 */
package com.jalrilio.openbleam.features.document

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.jalrilio.mdk.action.ActionHandlerAbstract
import com.jalrilio.openbleam.services.common.ext.addExtra

class DocumentActionHandler(private val activity: Activity) : ActionHandlerAbstract(activity) {

    override fun doExecute(action: Uri?): Boolean {
        val url = action.toString()

        if (action?.scheme == "https" || action?.scheme == "http") {
            when (true) {
                // The suffix is checked in lowercase, so ".PDF" also matches. Any other URL falls
                // through and returns false.
                url.lowercase().endsWith(".pdf") -> {
                    val intent = Intent(activity, DocumentPdfActivity::class.java)
                    intent.addExtra("title", url)
                    intent.addExtra("url", url)
                    intent.addExtra("skipCache", true)
                    // A negative request code means no result comes back to the calling activity.
                    activity.startActivityForResult(intent, -1)
                    return true
                }
                else -> {}
            }
        }
        return false
    }
}
