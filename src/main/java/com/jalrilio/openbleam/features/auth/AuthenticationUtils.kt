package com.jalrilio.openbleam.features.auth

import android.app.Activity
import android.content.DialogInterface
import com.jalrilio.openbleam.features.event.AuthenticatedUserEvent
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.utils.DialogUtils

object AuthenticationUtils {

    /**
     * Tells the user the session has ended (the services signed them out); OK publishes that nobody
     * is signed in.
     */
    fun showAccessDeniedDialog(activity: Activity) {
        activity.runOnUiThread {
            DialogUtils.showAlert(activity, R.string.error_unauthorized_title, R.string.authentication_session_ended_message,
                DialogInterface.OnClickListener { _, _ -> RxBus.publish(AuthenticatedUserEvent(null)) })
        }
    }
}
