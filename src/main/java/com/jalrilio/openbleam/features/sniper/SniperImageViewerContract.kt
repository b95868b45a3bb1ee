package com.jalrilio.openbleam.features.sniper

import android.app.Activity
import android.net.Uri
import com.jalrilio.openbleam.features.core.BasePresenterContract
import com.jalrilio.openbleam.features.core.BaseView

/**
 * Sniper image viewer contract
 */
interface SniperImageViewerContract {
    /**
     * Base presentation contract
     */
    interface Presenter : BasePresenterContract {
        /**
         * Run the detection process on the given image
         *
         * @param activity The calling activity
         * @param imageUri The uri of the image to analyse
         */
        fun callDetectionProcess(activity: Activity, imageUri: Uri?)

        /**
         * Retake photo
         */
        fun retakePhoto()
    }

    /**
     * Base viewer contract
     */
    interface View : BaseView<Presenter> {
        /**
         * Display snack bar asking to retake a photo
         */
        fun showRetakePhotoSnackbar()

        /**
         * Set detection progress loader visibility
         *
         * @param isVisible Whether the detection progress loader is displayed
         */
        fun setDetectionProgressLoaderVisibility(isVisible: Boolean)

        /**
         * Finish the activity
         */
        fun close()

        /**
         * Set callback launched when the detection responded
         *
         * @param callback The callback to set
         */
        fun setResponseDetectionCallback(callback: () -> Unit)
    }
}
