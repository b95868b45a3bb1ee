/*
 * Hosts a document explorer for a tenant, bucket and path read from the launch intent's data URI.
 * On first creation it adds the fragment into contentFrame. Missing data or any exception during
 * setup ends in showInitError, and activity results are passed on to every fragment.
 */
package com.jalrilio.openbleam.features.document

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.jalrilio.openbleam.features.list.PaginatedListActivity
import com.jalrilio.openbleam.services.common.data.model.store.Resource

class DocumentExplorerActivity : PaginatedListActivity<Resource>() {

    companion object {
        fun componentName(activity: Activity) : ComponentName {
            val appPkg = activity.packageName
            // The companion's declaring class is the activity itself
            val pkg = javaClass.declaringClass?.canonicalName
            return ComponentName(appPkg, pkg!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent == null || intent.data == null) {
            showInitError("Document Explorer required intent data. Please check documentation.")
        } else {
            val uri = intent.data
            try {
                val tenant = uri?.getQueryParameter("tenant")
                val bucket = uri?.getQueryParameter("bucket")
                var path = Uri.parse(uri?.path).toString()
                // Fall back to the "path" query parameter when the URI has no path
                if (path.isEmpty()) path = uri?.getQueryParameter("path")!!

                // After recreation the fragment manager already holds the explorer, so it is
                // reused rather than built again.
                fragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as? DocumentExplorerFragment
                        ?: DocumentExplorerFragment.newInstance(tenant, path, bucket)

                // Adding only when there is no saved state avoids placing a second fragment over
                // the restored one.
                if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                        .add(R.id.contentFrame, fragment as Fragment)
                        .commit()

                setSearchEditTextHint(R.string.document_explorer_filter_hint)
            } catch (e: Exception) {
                showInitError(e.message)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every attached fragment receives the same result, whatever the request code.
        supportFragmentManager.fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }
}
