/*
 * Routes URIs whose authority is "list" to ListOfFeatureActivity; execute returns false for any
 * other URI and true once it has passed a "list" URI on.
 */
package com.jalrilio.openbleam.features.list_of

import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

import com.jalrilio.openbleam.features.scanner.OpenBleamActionHandler

class ListActionHandler(mActivity: AppCompatActivity) : OpenBleamActionHandler(mActivity) {

    companion object {
        fun get(activity: AppCompatActivity?) = ListActionHandler(activity!!)
    }

    override fun isModuleAuthority(uri: Uri?): Boolean {
        return "list" == uri?.authority
    }

    override fun execute(uri: Uri?): Boolean {
        if (!isModuleAuthority(uri)) {
            return false
        }

        // isModuleAuthority returns true only for a non-null uri, so this assertion cannot fail
        // here.
        when (uri!!.authority) {
            "list" -> openUriToUserViaIntent(uri, ListOfFeatureActivity.componentName(mActivity))
        }
        return true
    }
}
