/*
 * Base activity that inflates a shared layout with an up arrow, disposes its Rx subscriptions on
 * destroy and sends successful export results to the list export feature. Subclasses add
 * subscriptions to mDisposable. They call checkSameEnvServer to reject URIs from another server
 * environment, and use showInitError to report a failed start and close the screen.
 */
package com.jalrilio.openbleam.features.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.webkit.URLUtil
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.openbleam.features.list.ExportListFeature
import com.jalrilio.openbleam.services.common.OpenBleamServices
import com.jalrilio.openbleam.services.common.exception.OpenBleamServicesException

import io.reactivex.disposables.CompositeDisposable

open class BaseAppCompatActivity : AppCompatActivity(){

    /**
     * Subclasses add their subscriptions here. The single dispose in onDestroy cancels all of
     * them, so none outlive the activity.
     */
    protected val mDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_act)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onDestroy() {
        mDisposable.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // The action bar's up arrow just finishes this activity; it does not navigate to a
            // parent.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    /**
     * Logs, shows a long toast and finishes. A null message appears as the text "null" in both the
     * log and the toast.
     */
    protected fun showInitError(message: String?) {
        LOG.w("An error occurs to retrieve uri parameters. Error message: $message")
        Toast.makeText(this, "An error occurs (Error message: $message)", Toast.LENGTH_LONG).show()
        finish()
    }

    /**
     * Only http and https URIs are compared; any other scheme passes unchecked. A mismatch throws
     * instead of returning, so the caller decides how to report it.
     */
    protected fun checkSameEnvServer(uri: Uri) {
        if ((URLUtil.isHttpsUrl(uri.toString()) || URLUtil.isHttpUrl(uri.toString()))
            && !OpenBleamServices.isSameEnvServer(uri.toString())) {
            throw OpenBleamServicesException("Current server environment (INT, PREPROD, PROD...) must match with the given URI")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // List export file creation
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK with the export request code hands the returned data to the list
            // export; every other result is ignored.
            when (requestCode) {
                ExportListFeature.REQUEST_CODE_EXPORT ->
                    ExportListFeature.writeInDownloadedFile(this, data)
            }
        }
    }

    companion object {

        @JvmStatic
        private val LOG = Adele.getLogger(this.toString())
    }
}
