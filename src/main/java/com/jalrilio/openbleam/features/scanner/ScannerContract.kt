/*
 * The contract between the scanner screen and its presenter. The view side covers the cover-splash
 * buttons, the offline view and the user avatar; the presenter side covers page navigation, sniper
 * mode, offline checks and user setup.
 */
package com.jalrilio.openbleam.features.scanner

import android.app.Activity
import android.content.Context

import com.jalrilio.openbleam.features.core.BasePresenterContract
import com.jalrilio.openbleam.features.core.BaseView
import com.jalrilio.openbleam.services.auth.OpenBleamUser

interface ScannerContract {

    interface View : BaseView<ScannerContract.Presenter> {
        fun setCoverSplashActionFullScreenVisibility(visible: Boolean)
        fun setCoverSplashActionClearVisibility(visible: Boolean)
        fun initOfflineView(visible: Boolean)
        fun updateUserImage(avatarUrl: String)
        fun resetUserImage()
    }

    interface Presenter : BasePresenterContract {
        fun goToPastPage()
        fun goToFuturePage()
        fun launchSniperMode(activity: Activity?)
        fun checkOfflinePrivilege()
        fun userInitialization(context: Context)
        fun updateUserInformation(user: OpenBleamUser?)
        fun initCoverSplashActions()
    }

    /**
     * Declares only the two paging calls that Presenter also has, so implementing it does not
     * require the rest of the presenter contract.
     */
    interface PresenterListener {
        fun goToPastPage()
        fun goToFuturePage()
    }
}
