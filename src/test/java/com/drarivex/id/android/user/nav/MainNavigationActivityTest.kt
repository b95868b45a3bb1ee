/*
 * Checks how the program starts. The manifest's launcher is the authentication activity, which
 * either shows its landing screen or forwards a signed-in user to the main navigation activity.
 * The main-screen test then drives the pager fragment through its three pages, the scanner
 * detection toggle, the RxBus events that lock and unlock swiping, a back press, the logout dialog
 * and the sign-out that returns to the landing screen. A third test signs in with signIn()'s
 * default account and checks that the workflow page and its indicator are left out. Every test
 * restarts app state first and destroys its own controller.
 */
package com.drarivex.id.android.user.nav

import android.Manifest
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.drarivex.id.android.user.AppStart
import com.drarivex.id.android.user.R
import com.drarivex.id.android.user.authentication.CustomAuthenticationActivity
import com.drarivex.id.android.user.main.DrarivexWillowFragment
import com.drarivex.id.android.user.main.MainScannerPagerFragment
import com.jalrilio.mdk.JalrilioScanner
import com.jalrilio.openbleam.features.event.AuthenticatedUserEvent
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.scanner.ScannerFragment
import com.jalrilio.openbleam.features.ui.past_screen.PastScreenFragment
import com.jalrilio.openbleam.features.view.CustomViewPager
import com.jalrilio.openbleam.features.view.DisabledViewPager
import com.jalrilio.openbleam.features.view.EnabledViewPager
import com.jalrilio.openbleam.services.common.auth.OnKeycloakLogoutEvent
import com.jalrilio.openbleam.services.common.event.ServiceRxBus
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The program as it starts: the launcher from the manifest, then the main screen and its pager. */
@RunWith(RobolectricTestRunner::class)
class MainNavigationActivityTest {

    @Test
    fun launcherShowsTheLandingScreen_aSignedInUserGoesStraightToTheMainScreen() {
        // Restarted so no session remains; the same launch intent is used twice, first signed out
        // and then signed in.
        AppStart.restart()
        val app = RuntimeEnvironment.getApplication()
        // Resolved through the package manager, so this fails if the manifest's launcher activity
        // changes.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(CustomAuthenticationActivity::class.java.name, launch.component!!.className)
        val landing = Robolectric.buildActivity(CustomAuthenticationActivity::class.java, launch).setup()
        // The landing layout appears after navigation, so the test waits for its sign-in button.
        AppStart.waitFor { landing.get().findViewById<View>(R.id.selector_signin_button) != null }
        assertFalse(landing.get().isFinishing)
        landing.pause().stop().destroy()

        AppStart.signIn(EVE, EVE_PASSWORD)
        val forwarding = Robolectric.buildActivity(CustomAuthenticationActivity::class.java, launch).setup()
        // With a session, the activity finishes on its own; waiting on isFinishing also covers a
        // forward that happens after setup returns.
        AppStart.waitFor { forwarding.get().isFinishing }
        val main = shadowOf(forwarding.get()).nextStartedActivity
        assertEquals(MainNavigationActivity::class.java.name, main.component!!.className)
        forwarding.pause().stop().destroy()
    }

    @Test
    fun mainScreen_pagesIndicatorsSwipeBackSignOutAndKeycloakLogout() {
        AppStart.restart()
        AppStart.signIn(EVE, EVE_PASSWORD)
        // Granted before setup, since the pager's pages are created while the activity is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        val controller = Robolectric.buildActivity(MainNavigationActivity::class.java).setup()
        val activity = controller.get()
        assertEquals("Drarivex ID", activity.supportActionBar!!.title)
        val pager = activity.supportFragmentManager.findFragmentById(R.id.fragment_main_pager) as MainScannerPagerFragment
        val view = pager.requireView()
        val viewPager = view.findViewById<CustomViewPager>(R.id.viewPager_main)
        // The pager's child fragments may not all exist when setup returns, so the wait ensures
        // all three are there before the checks.
        AppStart.waitFor { pager.childFragmentManager.fragments.size == 3 }
        // past, scanner and (MANAGE_WS) the workflow page; the scanner shown first
        assertEquals(listOf(PastScreenFragment::class.java, ScannerFragment::class.java, DrarivexWillowFragment::class.java),
            (0 until 3).map { (viewPager.adapter as androidx.fragment.app.FragmentStatePagerAdapter).getItem(it).javaClass })
        // Item 1, the middle page, is the scanner, which is shown first.
        assertEquals(1, viewPager.currentItem)
        // The future indicator is visible here, with the workflow page present, and GONE in the
        // last test, without it.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.indicator_future).visibility)

        // Moving to the workflow page turns scanner detection off and gives the future indicator
        // the white drawable; moving back to item 1 turns detection on again.
        viewPager.currentItem = 2
        AppStart.waitFor { true }
        assertFalse(JalrilioScanner.getInstance().isDetectionEnabled)
        assertEquals(R.drawable.ic_bleam_indicator_white_10dp, shadowOf(view.findViewById<View>(R.id.indicator_future).background).createdFromResId)
        viewPager.currentItem = 1
        AppStart.waitFor { true }
        assertTrue(JalrilioScanner.getInstance().isDetectionEnabled)

        // swipe (a touch taken by the pager) and the indicators follow the events
        val touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        // DisabledViewPager hides the indicators and makes the pager refuse touches, so
        // onTouchEvent returns false; EnabledViewPager restores both.
        RxBus.publish(DisabledViewPager())
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.indicators).visibility)
        assertFalse(viewPager.onTouchEvent(touch))
        RxBus.publish(EnabledViewPager())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.indicators).visibility)
        assertTrue(viewPager.onTouchEvent(touch))

        // Subscribed before the back press so that exactly one OnBackPressedEvent is counted.
        val backs = RxBus.listen(OnBackPressedEvent::class.java).test()
        val errors = mutableListOf<Throwable>()
        // Sends RxJava's global errors into a list, so an exception raised in a subscriber shows
        // up in the assertion below.
        RxJavaPlugins.setErrorHandler { errors += it }
        activity.onBackPressed()
        backs.assertValueCount(1)
        // one workflow page, the one with an engine, hears it (a second one made by the pager threw)
        assertEquals(emptyList<Throwable>(), errors)
        // The back press goes to the pages as an event, so the main activity stays open.
        assertFalse(activity.isFinishing)

        // dialogMessage is called only to reach the dialog the logout event opens; its text is not
        // compared.
        ServiceRxBus.publish(OnKeycloakLogoutEvent())
        AppStart.dialogMessage()

        // A null user in AuthenticatedUserEvent signs out: the activity finishes and starts the
        // landing activity with exactly CLEAR_TOP and NEW_TASK.
        RxBus.publish(AuthenticatedUserEvent(null))
        assertTrue(activity.isFinishing)
        val landing = shadowOf(activity).nextStartedActivity
        assertEquals(CustomAuthenticationActivity::class.java.name, landing.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK, landing.flags)
        controller.pause().stop().destroy()
    }

    @Test
    fun withoutManageWs_noWorkflowPage() {
        AppStart.restart()
        // The default account of signIn(), unlike EVE, gets a pager of only two pages.
        AppStart.signIn()
        val controller = Robolectric.buildActivity(MainNavigationActivity::class.java).setup()
        val pager = controller.get().supportFragmentManager.findFragmentById(R.id.fragment_main_pager) as MainScannerPagerFragment
        assertEquals(2, pager.requireView().findViewById<CustomViewPager>(R.id.viewPager_main).adapter!!.count)
        assertEquals(View.GONE, pager.requireView().findViewById<View>(R.id.indicator_future).visibility)
        controller.pause().stop().destroy()
    }

    /**
     * Credentials of the account used by the first two tests.
     */
    companion object {
        const val EVE = "eve@drarivex.test"
        const val EVE_PASSWORD = "Everest-1953"
    }
}
