/*
 * Turns a detected barcode into the result of the calling activity. It puts the barcode's
 * displayValue in an intent under "EXTRA_BARCODE_DETECTED", sets RESULT_OK, finishes the activity
 * and then notifies the view.
 */
package com.jalrilio.openbleam.features.vision.barcode

import android.app.Activity
import android.content.Intent
import com.google.android.gms.vision.barcode.Barcode
import com.jalrilio.openbleam.features.core.BasePresenter

/**
 * @brief Presenter component following MVP paradigm.
 */
class BarcodeDetectorPresenter(
        private val mView: BarcodeDetectorContract.View,
        private val requestCode: Int
) : BasePresenter(), BarcodeDetectorContract.Presenter {
    init {
        // Registering here means that constructing the presenter is enough to wire it to the view.
        mView.setPresenter(this)
    }

    override fun onBarcodeSelected(activity: Activity, barcode: Barcode) {
        val returnIntent = Intent()
        returnIntent.putExtra("EXTRA_BARCODE_DETECTED", barcode.displayValue)
        // The result must be set before finish so that it is delivered to the caller.
        activity.setResult(Activity.RESULT_OK, returnIntent)
        activity.finish()
        mView.onFinish()
    }
}
