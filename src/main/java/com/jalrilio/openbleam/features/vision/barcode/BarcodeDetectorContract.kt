package com.jalrilio.openbleam.features.vision.barcode

import android.app.Activity
import com.google.android.gms.vision.barcode.Barcode
import com.jalrilio.openbleam.features.core.BasePresenterContract
import com.jalrilio.openbleam.features.core.BaseView

/**
 * Contract between the barcode detector screen and its presenter.
 */
interface BarcodeDetectorContract {

    interface View : BaseView<Presenter> {
        fun onFinish()
    }

    interface Presenter : BasePresenterContract {
        fun onBarcodeSelected(activity: Activity, barcode: Barcode)
    }
}
