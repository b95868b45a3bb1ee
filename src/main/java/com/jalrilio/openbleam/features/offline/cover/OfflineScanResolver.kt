package com.jalrilio.openbleam.features.offline.cover

import android.app.Activity
import android.content.Intent
import com.jalrilio.mdk.state.CoverResolver
import com.jalrilio.mdk.tag.Bleam

/**
 * Offline, a scanned tag opens the offline cover of its thing (the thing, its forms and form data
 * from the downloaded data) in place of the online cover.
 */
class OfflineScanResolver(private val activity: Activity) : CoverResolver {

    override fun resolve(bleam: Bleam, onCoverReceive: CoverResolver.OnCoverReceive) {
        activity.runOnUiThread { onUbcodeResolved(bleam.ubcode) }
    }

    /**
     * Opens the offline cover of the thing paired with ubcode; nothing without a ubcode.
     */
    fun onUbcodeResolved(ubcode: String?) {
        if (ubcode.isNullOrEmpty()) return
        activity.startActivity(Intent().setClassName(activity, THING_COVER_ACTIVITY).putExtra("UBCODE", ubcode))
    }

    companion object {
        private const val THING_COVER_ACTIVITY = "com.jalrilio.openbleam.features.scanner.ar.ThingCoverActivity"
    }
}
