/*
 * Resolves a scanned bleam by submitting its ubcode to the scenario service. It fills the callback
 * URI template from the returned scan, opens the result in whichever app handles ACTION_VIEW, then
 * publishes ResetScannerEvent. Failures of the submission appear as an alert on the UI thread.
 */
package com.jalrilio.openbleam.features.scanner

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.state.CoverResolver
import com.jalrilio.mdk.tag.Bleam
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.utils.DialogUtils
import com.jalrilio.openbleam.features.utils.UriTemplatingUtils
import com.jalrilio.openbleam.services.common.data.model.Scan
import com.jalrilio.openbleam.services.scenario.OpenBleamScenario

import io.reactivex.functions.Consumer

class ScanAndOpenOtherAppResolver(val activity: Activity, private val callback: String) : CoverResolver {

    companion object {
        private val LOG = Adele.getLogger(this.javaClass.name)
    }

    override fun resolve(bleam: Bleam?, onCoverReceive: CoverResolver.OnCoverReceive?) {
        LOG.i()
        try {
            // A null bleam throws here and is only logged, with no dialog.
            val ubcode = bleam!!.ubcode
            fetchFromRemoteScenario(ubcode)
        } catch (e: Exception) {
            LOG.e(e)
        }
    }

    private fun fetchFromRemoteScenario(ubcode: String) {
        LOG.d()
        try {
            // Errors emitted by the Single go to doOnError. Exceptions thrown while building the
            // chain go to the catch below, so both show the same alert.
            OpenBleamScenario.getInstance()
                .submitEvent(ubcode)
                .doOnSuccess(onScenarioSubmitEventSuccess())
                .doOnError { e -> showErrorDialog(e) }
                .subscribe()
        } catch (e: Throwable) {
            showErrorDialog(e)
        }
    }

    private fun onScenarioSubmitEventSuccess(): Consumer<Scan> {
        return Consumer { scan ->
            val uriResolved = UriTemplatingUtils.fromScan(callback, scan)
            openOtherApp(uriResolved)
            // Published after every successful submission, whether the app opened, the dialog
            // showed or the URI was empty.
            RxBus.publish(ResetScannerEvent())
        }
    }

    private fun openOtherApp(uriString: String?) {
        LOG.d()
        if (!uriString.isNullOrEmpty()) {
            val uri = Uri.parse(uriString)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            val packageManager = activity.packageManager
            val resolveInfoList = packageManager.queryIntentActivities(intent, 0)
            // The query uses no flags. An empty list means no activity handles the URI, so the
            // user sees an alert naming the callback.
            if (resolveInfoList.isNotEmpty()) {
                activity.startActivity(intent)
            } else {
                showIntentNotFoundDialog()
            }
        }
    }

    private fun showIntentNotFoundDialog() {
        LOG.d()
        activity.runOnUiThread {
            val message = activity.resources.getString(R.string.scanner_open_other_app_intent_not_found, callback)
            DialogUtils.showAlert(activity, message)
        }
    }

    private fun showErrorDialog(e: Throwable) {
        LOG.d()
        activity.runOnUiThread {
            // A null message becomes the text "null" through toString.
            DialogUtils.showAlert(activity, e.message.toString())
        }
    }
}
