/*
 * Presenter base that reads the signed-in user from OpenBleamAuth on start. It passes that user to
 * a subclass hook, or calls the unauthenticated hook when nobody is signed in. userInitialization
 * separately broadcasts the current user on RxBus.
 */
package com.jalrilio.openbleam.features.core

import android.content.Context

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.openbleam.features.event.AuthenticatedUserEvent
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.auth.OpenBleamUser

@Suppress("PropertyName")
abstract class BaseUserPresenter : BasePresenter() {

    /**
     * Refreshed on every start. Null means no user was signed in at that moment.
     */
    protected var mCurrentUser: OpenBleamUser? = null

    override fun start(context: Context) {
        super.start(context)
        LOG.i()
        /* Get current authenticated user informations */
        val auth = OpenBleamAuth.getInstance()
        mCurrentUser = auth.currentUser
        // Exactly one of the two hooks runs on each start, after super.start has set mContext.
        when {
            mCurrentUser != null ->
                updateAuthenticatedUserInformation(mCurrentUser!!)
            else -> updateUnauthenticatedUserInformation()
        }
    }

    /**
     * Publishes an AuthenticatedUserEvent only when a user is signed in; otherwise subscribers
     * receive nothing.
     */
    fun userInitialization(context: Context) {
        LOG.i()
        val auth = OpenBleamAuth.getInstance()
        val currentUser = auth.currentUser
        if (currentUser != null) RxBus.publish(AuthenticatedUserEvent(currentUser))
    }

    abstract fun updateAuthenticatedUserInformation(user: OpenBleamUser)

    abstract fun updateUnauthenticatedUserInformation()

    companion object {

        @JvmStatic private val LOG = Adele.getLogger(BaseUserPresenter::class.java.name)
    }
}
