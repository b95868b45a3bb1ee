/*
 * An activity with no visible UI: it reads the launching intent's URI, publishes one RxBus event
 * and finishes. A non-empty ubcode query parameter takes priority and produces a ShowSplashEvent;
 * otherwise a non-empty callback produces ScanAndOpenOtherAppEvent with the description. If
 * neither is present, it just finishes. Any exception goes to showInitError and skips finish.
 */
package com.jalrilio.openbleam.features.scanner

import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Bundle

import com.jalrilio.openbleam.features.core.BaseAppCompatActivity
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.event.ShowSplashEvent

class ScannerActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            var sanitizer = UrlQuerySanitizer()
            sanitizer.registerParameter("description", UrlQuerySanitizer.getSpaceLegal())
            // callback is registered with a URL-legal sanitizer so its punctuation is kept.
            sanitizer.registerParameter("callback", UrlQuerySanitizer.getUrlAndSpaceLegal())
            // Parameters other than description and callback are still accepted, filtered by the
            // sanitizer's default for unregistered parameters.
            sanitizer.setAllowUnregisteredParamaters(true)
            sanitizer.parseUrl(intent.dataString)
            val callback = sanitizer.getValue("callback")
            val description = sanitizer.getValue("description")

            // ubcode is read from the data string, decoded once by getQueryParameter.
            val uri = Uri.parse(this.intent.dataString)
            // ubCode is null when the intent carries no data, so only the callback path can fire.
            var ubCode = if (intent.data != null) uri?.getQueryParameter("ubcode") else null
            if (!ubCode.isNullOrEmpty()) {
                RxBus.publish(ShowSplashEvent(ubCode))
            } else if (!callback.isNullOrEmpty()) {
                RxBus.publish(ScanAndOpenOtherAppEvent(callback, description))
            }
            finish()
        } catch (e: Exception) {
            showInitError(e.message)
        }

    }
}
