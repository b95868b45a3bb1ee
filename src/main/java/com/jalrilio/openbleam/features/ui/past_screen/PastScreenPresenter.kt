package com.jalrilio.openbleam.features.ui.past_screen

import android.content.Context
import android.content.Intent

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.features.auth.AuthenticationActivity
import com.jalrilio.openbleam.features.core.BaseUserPresenter
import com.jalrilio.openbleam.features.settings.SettingsActivity
import com.jalrilio.openbleam.services.auth.OpenBleamUser

/**
 * View Model of the *Past screen feature* ([PastScreenFragment])
 *
 * **The component that contains this presenter is the *Past Screen* module of the app.**
 *
 * @property mView: ([PastScreenContract.View] Object) View of the *Past screen feature*
 * **Implemented contracts :** [PastScreenContract.Presenter]
 *
 * **Super Class :** [BaseUserPresenter]
 *
 */
class PastScreenPresenter (
        private val mView: PastScreenContract.View
) : BaseUserPresenter(), PastScreenContract.Presenter {

    // - Companion declaration
    companion object {
        /**
         * One logger is shared by all instances, named after this class.
         */
        private val LOG: Logger = Adele.getLogger(PastScreenPresenter::class.java.name)
    }

    /**
     * The presenter registers itself with the view at construction. Until then the fragment's
     * mPresenter is null and its ?. calls do nothing.
     */
    init {
        mView.setPresenter(this)
    }

    /**
     * Update the CTA and user information when an authenticated user is detected.
     * @param user: [OpenBleamUser] object that contains the current authenticated user information
     */
    override fun updateAuthenticatedUserInformation(user: OpenBleamUser) {
        /* Update the current view with the authenticated user information */
        mView.updateHeaderUser(user)
        // A signed-in user fills the header and hides the call to authenticate.
        mView.setAuthInciterLayoutVisibility(false)
    }

    /**
     * Update the CTA and user information when not authenticated user is detected.
     */
    override fun updateUnauthenticatedUserInformation() {
        mView.setAuthInciterLayoutVisibility(true)

    }

    /**
     * Open the [SettingsActivity].
     * @param context
     */
    override fun openSettingsScreen(context: Context) {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the given context is not an
        // Activity, for example an application context.
        LOG.i()

        /* Call the Settings application Activity */
        val intent = Intent(context, SettingsActivity::class.java)

        /* Set the flags */
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        /* Execute the settings activity */
        context.startActivity(intent, null)
    }

    /**
     * Open the [AuthenticationActivity] to perform an authentication.
     */
    override fun openAuthScreen(context: Context) {
        LOG.i()
        /* Call the Authentication application Activity */
        val intent = Intent(context, AuthenticationActivity::class.java)
        /* Set the flags */
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        /* Execute the authentication activity */
        context.startActivity(intent, null)
    }

    /**
     * Update the user authentication information with the given current user account.
     * @param user: ([OpenBleamUser] Object?) that contains the current authenticated user information
     */
    override fun updateUserInformation(user: OpenBleamUser?) {
        LOG.i()

        // A null user only shows the inciter, and the header keeps whatever it last displayed.
        if (user == null) updateUnauthenticatedUserInformation()
        else updateAuthenticatedUserInformation(user)
    }

}
