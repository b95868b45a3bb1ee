/*
 * Declares the two sides of the offline mode sheet. The presenter drives the view through dialog,
 * loading, subtitle and button-state calls. The view reports taps back through launchStartMode and
 * launchStopMode and asks for a refresh through checkCurrentState.
 */
package com.jalrilio.openbleam.features.offline.sync

import androidx.fragment.app.FragmentManager

import com.jalrilio.openbleam.features.core.BasePresenterContract
import com.jalrilio.openbleam.features.core.BaseView

/**
 * This specifies the contract between the view and the presenter.
 */
interface OfflineModeContract {

    interface View : BaseView<Presenter> {

        fun showDialog(fragmentManager: FragmentManager)

        fun hideDialog()

        fun setCancelable(cancelable: Boolean)

        fun setLoadingIndicator(active: Boolean)

        fun setLoadingProgression(progress: Int)

        fun setSubtitleMessage(text: String)

        fun setButtonToStart()

        fun setButtonToDownloading()

        /**
         * The view runs onAnimationEnd after its completion display, so the presenter can chain
         * its next step there.
         */
        fun setButtonToDownloaded(onAnimationEnd: () -> Unit)

        fun setButtonToStop()

        fun setButtonToSyncing()

        fun setButtonToSynced(onAnimationEnd: () -> Unit)
    }

    interface Presenter: BasePresenterContract {

        fun checkCurrentState()

        fun launchStartMode()

        fun launchStopMode()
    }
}
