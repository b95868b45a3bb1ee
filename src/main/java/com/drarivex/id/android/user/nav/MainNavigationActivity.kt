/*
 * Hosts the main layout and turns system back presses into an OnBackPressedEvent on the RxBus
 * instead of default handling. Each start checks for in-app updates. On the first fragment attach
 * it subscribes to authentication events: an event with no user finishes the activity and opens
 * CustomAuthenticationActivity, and a logout event shows the access-denied dialog.
 */
package com.drarivex.id.android.user.nav

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.drarivex.id.android.user.R
import com.drarivex.id.android.user.authentication.CustomAuthenticationActivity
import com.jalrilio.openbleam.features.auth.AuthenticationUtils
import com.jalrilio.openbleam.features.core.BaseAppCompatActivity
import com.jalrilio.openbleam.features.event.AuthenticatedUserEvent
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.services.application.ui.InAppUpdatesHandler
import com.jalrilio.openbleam.services.common.auth.OnKeycloakLogoutEvent
import com.jalrilio.openbleam.services.common.event.ServiceRxBus

class MainNavigationActivity: BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.drarivex_activity_main)
    }

    /**
     * Guard so that repeated attaches do not stack duplicate subscriptions.
     */
    private var mSubscribed = false

    /**
     * Runs on every fragment attach, but only the first attach adds the pair of subscriptions to
     * mDisposable.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (mSubscribed) return
        mSubscribed = true
        mDisposable.addAll(
                RxBus.listen(AuthenticatedUserEvent::class.java)
                        .subscribe { event ->
                            if (event?.user == null) {
                                finish()
                                val intent = Intent(this, CustomAuthenticationActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                // A negative request code means no result is delivered back; the
                                // flags start the screen in a new task and clear the activities
                                // above it.
                                startActivityForResult(intent, -1)
                            }
                        },
                ServiceRxBus.listen(OnKeycloakLogoutEvent::class.java)
                    .subscribe {
                        AuthenticationUtils.showAccessDeniedDialog(this)
                    },
        )
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including a return from the background.
        InAppUpdatesHandler.check(this)
    }

    override fun onBackPressed() {
        // With no super call, back never finishes this activity by itself; only subscribers such
        // as the willow fragment act on it.
        RxBus.publish(OnBackPressedEvent())
    }

}
