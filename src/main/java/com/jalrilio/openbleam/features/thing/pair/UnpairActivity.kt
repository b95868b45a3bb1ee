/*
 * Asks the user to confirm unpairing a thing, then runs the unpair. onCreate reads thingId,
 * thingName and ubcode from a deep-link URI or, failing that, from intent extras, rejects missing
 * or empty values, and shows a confirm dialog. Confirming calls unpair. unpair runs the service
 * call on an io thread and handles the outcome on the main thread. On success it shows a toast and
 * publishes an OnUnpairSuccessEvent and then a DeleteScanEvent. On error it shows an error toast,
 * and it finishes the activity either way.
 */
package com.jalrilio.openbleam.features.thing.pair

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.features.thing.R
import com.jalrilio.openbleam.features.utils.DialogUtils
import com.jalrilio.openbleam.services.common.event.ServiceRxBus
import com.jalrilio.openbleam.services.thing.OpenBleamThing
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URI
import java.net.URLDecoder

class UnpairActivity : AppCompatActivity() {

    companion object {
        private val LOG: Logger = Adele.getLogger(this.toString())
        /**
         * The companion's declaring class is UnpairActivity, so this returns a ComponentName for
         * UnpairActivity's canonical name within the caller's package.
         */
        fun componentName(activity: Activity): ComponentName {
            return ComponentName(activity.packageName, this::class.java.declaringClass!!.canonicalName!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            var thingId: URI? = null
            var thingName: String? = null
            var ubcode: String? = null
            // Parameters come either from a deep link URI or from intent extras
            val data = intent?.data
            if (data != null) {
                // The thingId is URL-decoded before parsing, which reverses the URLEncoder.encode
                // done in UnpairBusinessMenuAction; a value that fails to decode or parse throws
                // and ends in the catch below.
                thingId = URI.create(URLDecoder.decode(data.getQueryParameter("thingId"), "UTF-8"))
                thingName = data.getQueryParameter("thingName")
                ubcode = data.getQueryParameter("ubcode")
            } else if (intent?.extras != null) {
                thingId = URI.create(URLDecoder.decode(intent.getStringExtra("thingId"), "UTF-8"))
                thingName = intent.getStringExtra("thingName")
                ubcode = intent.getStringExtra("ubcode")
            }

            // These are copied into vals because captured vars cannot be smart-cast to non-null
            // inside the dialog lambdas below.
            val internalThingId = thingId
            val internalThingName = thingName
            val internalUbcode = ubcode
            // An empty name or ubcode is rejected just like null; for example, a link with
            // "ubcode=" and no value fails here and closes the screen.
            if (internalThingId == null || internalThingName.isNullOrEmpty() || internalUbcode.isNullOrEmpty()) {
                showInitError("Unpair activity required intent data or extras. Please check documentation.")
                return
            }

            val message = getString(R.string.unpairing_alert_message, internalThingName)
            // Confirm starts the unpair, and unpair finishes the activity itself once the call
            // completes; close dismisses the dialog and finishes without unpairing.
            DialogUtils.showAlert(
                    this,
                    R.string.unpairing_alert_title,
                    message,
                    R.string.common_confirm_button, DialogInterface.OnClickListener { _, _ -> unpair(
                            internalThingId,
                            internalThingName,
                            internalUbcode
                    )
            },
                    R.string.common_close_button, DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        this.finish() })
        } catch (e: Exception) {
            // Any exception while reading or decoding the parameters, such as a malformed thingId
            // URI, is reported the same way as missing data.
            this.showInitError(e.message)
        }
    }

    /**
     * Logs a warning, shows a long toast with the raw message, and finishes, so the screen does
     * not stay open without valid parameters.
     */
    private fun showInitError(message: String?) {
        LOG.w("An error occurs to retrieve uri parameters. Error message: $message")
        Toast.makeText(this, "An error occurs to open the Unpairing screen (Error message: $message)", Toast.LENGTH_LONG).show()
        finish()
    }

    private fun unpair(thingId: URI, thingName: String, ubcode: String) {
        LOG.i()
        // The service call runs on an io thread, while every callback below runs on the main
        // thread, where the toasts and finish need to happen.
        OpenBleamThing.getInstance()
                .unpair(thingId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {
                    // On success it toasts with the thing name and publishes OnUnpairSuccessEvent
                    // with the ubcode. DeleteScanConsumer then publishes DeleteScanEvent for the
                    // thingId, and only after this handler has run.
                    Toast.makeText(this, getString(R.string.unpairing_toast_success, thingName), Toast.LENGTH_LONG).show()
                    ServiceRxBus.publish(OnUnpairSuccessEvent(ubcode))
                }
                .doAfterSuccess(DeleteScanConsumer(thingId))
                .doOnError {
                    LOG.e()
                    Toast.makeText(this, R.string.unpairing_toast_error, Toast.LENGTH_LONG).show()
                }
                .doFinally {
                    // Runs after success or error alike, so the activity closes whatever the
                    // unpair outcome.
                    this.finish()
                }
                .subscribe()
    }
}
