/*
 * Hosts the authentication flow and leaves it once a signed-in user appears. An init-time RxBus
 * subscription waits for an AuthenticatedUserEvent with a non-null user, then closes this activity
 * and opens MainNavigationActivity. Each start also runs InAppUpdatesHandler.check.
 */
package com.drarivex.id.android.user.authentication

import android.content.Intent
import com.drarivex.id.android.user.nav.MainNavigationActivity
import com.jalrilio.openbleam.features.auth.AuthenticationActivity
import com.jalrilio.openbleam.features.event.AuthenticatedUserEvent
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.services.application.ui.InAppUpdatesHandler

class CustomAuthenticationActivity : AuthenticationActivity() {
    init {
        mDisposable.addAll(RxBus.listen(AuthenticatedUserEvent::class.java).subscribe { authenticatedUserEvent ->
            if (authenticatedUserEvent.user != null) {
                // Events whose user is null are ignored, so only an actual sign-in leaves this
                // screen.
                finish()
                startActivity<MainNavigationActivity> {
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        InAppUpdatesHandler.check(this)
    }
}
