/*
 * Runs image-based bleam detection for the viewer screen and turns the outcome into view
 * behaviour. Starting the presenter hides the loader, and callDetectionProcess shows it, reads the
 * stored license and starts Sniper.process from the UI thread. Each outcome is handed to the view
 * as a lambda through setResponseDetectionCallback instead of being acted on at once. That lambda
 * covers a found result, an empty result, any other finish reason and the failure callback. A
 * found ubcode is published on RxBus as a ShowSplashEvent before the view closes; otherwise the
 * view shows a retake snackbar, and retakePhoto reopens the picker.
 */
package com.jalrilio.openbleam.features.sniper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.mdk.detrack.sniper.FinishReason
import com.jalrilio.mdk.detrack.sniper.Sniper
import com.jalrilio.openbleam.features.core.BasePresenter
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.event.ShowSplashEvent
import com.jalrilio.openbleam.services.common.OpenBleamServices

class SniperImageViewerPresenter(private val mView: SniperImageViewerContract.View) : BasePresenter(), SniperImageViewerContract.Presenter {

    companion object {
        private val LOG: Logger = Adele.getLogger(this.toString())
    }

    init {
        // The view is linked to this presenter as soon as the presenter is constructed.
        mView.setPresenter(this)
    }

    override fun start(context: Context) {
        super.start(context)
        // The loader starts hidden; only callDetectionProcess shows it.
        mView.setDetectionProgressLoaderVisibility(false)
    }

    override fun callDetectionProcess(activity: Activity, imageUri: Uri?) {
        mView.setDetectionProgressLoaderVisibility(true)
        // The license comes from the "license" preference, falls back to null, and is passed to
        // Sniper as it is.
        val license = OpenBleamServices.getPreference("license", null)

        // Sniper is given mContext from BasePresenter, not the activity; the activity is used only
        // to reach the UI thread.
        activity.runOnUiThread {
            // Max pixels 4194304, no time limit (-1)
            Sniper.process(mContext, license, imageUri, 4194304, -1L, { reason, deviceRecognitionResults ->
                    if (reason != null) {
                        // A null reason sets no callback, so the view gets nothing to run.
                        when (reason) {
                            // A detected bleam hands the first result's ubcode to the view callback.
                            FinishReason.BLEAM_DETECTED -> if (!deviceRecognitionResults.results.isEmpty()) {
                                mView.setResponseDetectionCallback {
                                    // The ubcode is read inside the lambda, so only when the view
                                    // invokes it.
                                    val ubcode = deviceRecognitionResults.results.first().ubcode
                                    onUbcodeDetected(ubcode)
                                }
                            } else {
                                // BLEAM_DETECTED with an empty result list counts as not detected.
                                mView.setResponseDetectionCallback { onUbcodeNotDetected() }
                            }

                            // Any other finish reason counts as a failed detection.
                            else -> mView.setResponseDetectionCallback { onUbcodeNotDetected() }
                        }
                    }
                },
                { mView.setResponseDetectionCallback { onUbcodeNotDetected() } },
                { current: Int, total: Int ->
                    LOG.d("$current ; $total")
                })
        }
    }

    /**
     * The picker is started from mContext, and this viewer is not closed here.
     */
    override fun retakePhoto() {
        val intent = Intent(mContext, SniperImagePickerActivity::class.java)
        mContext.startActivity(intent)
    }

    private fun onUbcodeDetected(ubcode: String) {
        // The event is published before the view closes.
        RxBus.publish(ShowSplashEvent(ubcode))
        mView.close()
    }

    private fun onUbcodeNotDetected() {
        mView.showRetakePhotoSnackbar()
    }
}
