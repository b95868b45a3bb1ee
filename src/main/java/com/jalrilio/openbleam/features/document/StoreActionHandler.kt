package com.jalrilio.openbleam.features.document

import android.net.Uri
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.openbleam.features.scanner.OpenBleamActionHandler

class StoreActionHandler(mActivity: AppCompatActivity) :
    OpenBleamActionHandler(mActivity) {

    override fun isModuleAuthority(uri: Uri?): Boolean {
        return (uri.toString().startsWith("fusion://document")
            || "folder" == uri!!.authority)
    }

    override fun execute(uri: Uri): Boolean {
        if (!isModuleAuthority(uri)) {
            return false
        }

        // This prefix test runs before the authority switch, so such links always go to the
        // download dialog whatever follows "document".
        if (uri.toString().startsWith("fusion://document")) {
            doDocumentAction(uri)
            return true
        }

        return when (uri.authority) {
            "folder" -> {
                openUriToUserViaIntent(uri, DocumentExplorerActivity.componentName(mActivity))
                true
            }
            "document" -> {
                doDocumentAction(uri)
                true
            }
            else -> {
                false
            }
        }
    }

    private fun doDocumentAction(uri: Uri) {
        LOG.d()

        val fragmentManager = mActivity.supportFragmentManager
        val fragment = DocumentDownloadFragment.newInstance()

        // The tenant may be absent; it is passed on as null in that case.
        val tenantMac = uri.getQueryParameter("tenant")

        val path = uri.getQueryParameter("p")
        val password = uri.getQueryParameter("w")

        // The path/password form is used only when both "p" and "w" are non-empty; otherwise the
        // URI itself is the reference.
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(password)) {
            fragment.init(mActivity, path, password, tenantMac)
        } else {
            var reference = uri.path
            if (TextUtils.isEmpty(reference)) {
                // Use the part between the scheme and the query string
                reference =
                    Regex("://").split(uri.toString())[1].split(Regex("\\?"))[0]
            }
            fragment.init(mActivity, reference, tenantMac)
        }
        fragment.execute()
        fragment.show(fragmentManager, "document_download_fragment")
    }

    companion object {
        private val LOG = Adele.getLogger(StoreActionHandler::class.java.name)

        /**
         * Lets callers write StoreActionHandler[activity]; every call builds a new handler.
         */
        operator fun get(activity: AppCompatActivity): StoreActionHandler {
            return StoreActionHandler(activity)
        }
    }
}
