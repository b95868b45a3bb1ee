package com.jalrilio.openbleam.features.auth.profile.header

import com.jalrilio.openbleam.features.core.BasePresenterContract
import com.jalrilio.openbleam.features.core.BaseView
import com.jalrilio.openbleam.services.auth.OpenBleamUser

interface UserHeaderContract {

    interface View : BaseView<Presenter> {

        /**
         * Shows the name and the email; a null one is hidden.
         */
        fun showUser(name: String?, email: String?)
    }

    interface Presenter : BasePresenterContract {

        fun updateUserInformation(user: OpenBleamUser)
    }
}
