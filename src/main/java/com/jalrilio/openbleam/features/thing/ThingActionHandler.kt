/*
 * Sends thing-related URIs to their screens. execute first checks the authority with
 * isModuleAuthority and then opens a matching activity through the inherited
 * openUriToUserViaIntent. It returns true for a handled URI and false for any other.
 */
package com.jalrilio.openbleam.features.thing

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.jalrilio.openbleam.features.scanner.OpenBleamActionHandler
import com.jalrilio.openbleam.features.thing.detail.ThingDetailActivity
import com.jalrilio.openbleam.features.thing.list.ThingListActivity
import com.jalrilio.openbleam.features.thing.pair.UnpairActivity

class ThingActionHandler(mActivity: AppCompatActivity) : OpenBleamActionHandler(mActivity) {

    companion object {

        /**
         * Each call builds a new handler, and a null activity throws through !!.
         */
        operator fun get(activity: AppCompatActivity?): ThingActionHandler {
            return ThingActionHandler(activity!!)
        }

    }

    override fun isModuleAuthority(uri: Uri?): Boolean {
        // A null uri throws here, and execute calls this before its own !!.
        val authority = uri!!.authority
        return "thing" == authority || "things" == authority || "pairing" == authority || "unpairing" == authority
    }

    override fun execute(uri: Uri?): Boolean {
        // Any other authority returns false without opening anything.
        if (!isModuleAuthority(uri))
            return false
        when (uri!!.authority) {
            "things", "pairing" -> openUriToUserViaIntent(uri, ThingListActivity.componentName(mActivity))
            "thing" -> openUriToUserViaIntent(uri, ThingDetailActivity.componentName(mActivity))
            "unpairing" -> openUriToUserViaIntent(uri, UnpairActivity.componentName(mActivity))
        }
        // The result of openUriToUserViaIntent is ignored; any of the four authorities returns
        // true.
        return true
    }
}
