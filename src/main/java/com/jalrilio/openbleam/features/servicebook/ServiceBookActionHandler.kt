/*
 * Sends URIs whose authority is "servicebook" to the service book screen through an explicit
 * component. The Boolean result tells the caller whether this handler took the URI.
 */
package com.jalrilio.openbleam.features.servicebook

import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

import com.jalrilio.openbleam.features.scanner.OpenBleamActionHandler

class ServiceBookActionHandler(mActivity: AppCompatActivity) : OpenBleamActionHandler(mActivity) {

    override fun isModuleAuthority(uri: Uri?): Boolean {
        return "servicebook" == uri?.authority
    }

    override fun execute(uri: Uri?): Boolean {
        // The authority check runs first, so the !! below is only reached with a non-null uri.
        if (!isModuleAuthority(uri)) return false

        when (uri!!.authority) {
            "servicebook" -> openUriToUserViaIntent(uri, ServiceBookActivity.componentName(mActivity))
        }

        return true
    }

    companion object {

        fun get(activity: AppCompatActivity?): ServiceBookActionHandler {
            // Throws a NullPointerException when activity is null.
            return ServiceBookActionHandler(activity!!)
        }
    }

}
