/*
 * Turns a user, or the lack of one, into the header's two texts, masking each one with its flag
 * before the view sees it.
 */
package com.jalrilio.openbleam.features.auth.profile.header

import com.jalrilio.openbleam.features.core.BaseUserPresenter
import com.jalrilio.openbleam.services.auth.OpenBleamUser

/**
 * The signed-in user in a header: the full name if showName, the email if showEmail.
 */
class UserHeaderPresenter(private val mView: UserHeaderFragment,
                          private val showName: Boolean,
                          private val showEmail: Boolean) : BaseUserPresenter(), UserHeaderContract.Presenter {

    /**
     * The presenter registers itself on the view when it is built, so constructing it is all a
     * screen needs to wire the pair.
     */
    init {
        mView.setPresenter(this)
    }

    override fun updateUserInformation(user: OpenBleamUser) = updateAuthenticatedUserInformation(user)

    override fun updateAuthenticatedUserInformation(user: OpenBleamUser) {
        // With showName false and showEmail true, only the email shows and the name row is hidden.
        mView.showUser(if (showName) user.fullName else null, if (showEmail) user.email else null)
    }

    override fun updateUnauthenticatedUserInformation() {
        mView.showUser(null, null)
    }
}
