package com.jalrilio.openbleam.features.ui.past_screen

import android.content.Context

import com.jalrilio.openbleam.features.core.BasePresenterContract
import com.jalrilio.openbleam.features.core.BaseView
import com.jalrilio.openbleam.services.auth.OpenBleamUser

/**
 * Contract between the Past Screen view and its presenter. The presenter decides what is shown,
 * and the view only applies it.
 */
interface PastScreenContract {

    /**
     * Methods called by the presenter after it resolves the current user.
     */
    interface View : BaseView<Presenter> {

        /**
         * Update the current authentication inciter layout visibility in [PastScreenFragment].
         * @param visible: boolean that indicate if the authentication inciter layout is visible into screen
         */
        fun setAuthInciterLayoutVisibility(visible: Boolean)

        /**
         * Update the current header user in [PastScreenFragment].
         * @param user: [OpenBleamUser] object that contains the current authenticated user information
         */
        fun updateHeaderUser(user: OpenBleamUser)
    }

    /**
     * A null user passed to updateUserInformation means no one is signed in, and the view is told
     * to show the authentication inciter.
     */
    interface Presenter : BasePresenterContract {

        /**
         * Update the current header user in [PastScreenFragment].
         * @param user: ([OpenBleamUser] Object?) that contains the current authenticated user information
         */
        fun updateUserInformation(user: OpenBleamUser?)

        /**
         * Open the settings screen by calling a new [SettingsActivity].
         * @param context: [Context] object
         */
        fun openSettingsScreen(context: Context)

        /**
         * Open the authentication screen by calling a new [AuthenticationActivity].
         * @param context: [Context] object
         */
        fun openAuthScreen(context: Context)
    }
}
