/*
 * Handles URIs whose authority is form or formdatapreview by opening FormTemplateActivity or
 * FormDataPreviewActivity with the same URI.
 */
package com.jalrilio.openbleam.forest

import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

import com.jalrilio.openbleam.features.scanner.OpenBleamActionHandler
import com.jalrilio.openbleam.forest.data.FormDataPreviewActivity
import com.jalrilio.openbleam.forest.template.FormTemplateActivity

class FormActionHandler(mActivity: AppCompatActivity) : OpenBleamActionHandler(mActivity) {

    companion object {
        fun get(activity: AppCompatActivity) = FormActionHandler(activity)
    }

    override fun isModuleAuthority(uri: Uri?): Boolean {
        // A null uri gives a null authority, so the method returns false.
        val authority = uri?.authority
        return "form" == authority || "formdatapreview" == authority
    }

    override fun execute(uri: Uri): Boolean {
        if (!isModuleAuthority(uri)) {
            // URIs with any other authority return false without opening anything.
            return false
        }
        val authority = uri.authority
        when (authority) {
            "formdatapreview" -> openUriToUserViaIntent(uri, FormDataPreviewActivity.componentName(mActivity))
            "form" -> openUriToUserViaIntent(uri, FormTemplateActivity.componentName(mActivity))
            else -> return false
        }
        // True means an activity was asked to open the URI.
        return true
    }
}
