/*
 * Runs the main navigation activity under Robolectric and checks its scanner page. The start
 * helper restarts the app, signs a user in, grants camera and location permissions, builds the
 * activity, finds the scanner fragment inside the pager and reports its cover web view as fully
 * loaded. The tests cover the camera settings menu and the photo-mode tooltip, the refused
 * detection licence, the avatar following the signed-in user, and deep links that show a cover or
 * register a callback app. They also cover the business actions offered to a user with workspace
 * rights. The @After method tears the activity down, so each test must call start first.
 */
package com.jalrilio.openbleam.features.scanner

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import com.drarivex.id.android.user.AppStart
import com.drarivex.id.android.user.AppStart.click
import com.drarivex.id.android.user.R
import com.drarivex.id.android.user.main.MainScannerPagerFragment
import com.drarivex.id.android.user.nav.MainNavigationActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jalrilio.mdk.cassandra.Cassandra
import com.jalrilio.mdk.cassandra.camera.CameraSide
import com.jalrilio.mdk.cover.CoverWebView
import com.jalrilio.mdk.uv.JalrilioView
import com.jalrilio.openbleam.features.core.getFeaturesConfiguration
import com.jalrilio.openbleam.features.event.AuthenticatedUserEvent
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.event.ShowSplashEvent
import com.jalrilio.openbleam.features.sniper.SniperImagePickerActivity
import com.jalrilio.openbleam.features.thing.detail.ThingDetailActivity
import com.jalrilio.openbleam.features.thing.pair.UnpairActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWebView

/** The scanner page of the main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ScannerFragmentTest {

    private lateinit var controller: ActivityController<MainNavigationActivity>
    private lateinit var scanner: ScannerFragment
    /**
     * Shadow of the cover web view, read for the last JavaScript it evaluated.
     */
    private lateinit var cover: ShadowWebView
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every access uses the scanner fragment set by the latest start.
     */
    private val view get() = scanner.requireView()

    /** The main screen of a signed-in user, its cover page loaded. */
    private fun start(email: String, password: String) {
        // Restarting first drops the app state of an earlier test, so the sign-in below applies to
        // a fresh start.
        AppStart.restart()
        AppStart.signIn(email, password)
        // Both permissions are granted before setup, so the scanner can open the camera and
        // location without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        controller = Robolectric.buildActivity(MainNavigationActivity::class.java).setup()
        val pager = controller.get().supportFragmentManager.findFragmentById(R.id.fragment_main_pager) as MainScannerPagerFragment
        scanner = pager.childFragmentManager.fragments.filterIsInstance<ScannerFragment>().single()
        // The cover web view is found among the scanner view's direct children; single() fails if
        // it is missing or appears twice.
        val webView = view.findViewById<JalrilioView>(R.id.jalrilio_view).let { v -> (0 until v.childCount).map { v.getChildAt(it) } }
            .filterIsInstance<CoverWebView>().single()
        cover = shadowOf(webView)
        // Reporting 100 percent progress marks the cover page as loaded, which the tooltip timing
        // and the cover content checks rely on.
        cover.webChromeClient.onProgressChanged(webView, 100)
        AppStart.waitFor { true }
    }

    @After
    fun stop() {
        // Tears down the activity built by start; since controller is lateinit, this throws if a
        // test never called start.
        controller.pause().stop().destroy()
    }

    /**
     * Checks only the view's own visibility, so a VISIBLE view inside a hidden parent still counts
     * as shown.
     */
    private fun shown(id: Int) = view.findViewById<View>(id).visibility == View.VISIBLE

    /** The scanner's link as another app opens it. */
    private fun deepLink(query: String): ScannerActivity {
        // First checks that the manifest routes this link to ScannerActivity, so a changed intent
        // filter fails the test, then launches that activity with the link.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("fusion://scanner?$query"))
        assertEquals(ScannerActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(ScannerActivity::class.java, link).setup().get()
    }

    @Test
    fun cameraMenuTooltipAvatarAndLicence() {
        start(AppStart.ADA, AppStart.ADA_PASSWORD)
        assertEquals("1.18.1", getFeaturesConfiguration()!!.about!!.libVersion)
        // For this user the offline button is hidden, and no splash is shown before any scan.
        assertTrue(!shown(R.id.imageButton_offline) && !shown(R.id.imageView_splash_fullscreen) && !shown(R.id.imageView_splash_clear))

        // the photo-mode tooltip, 10 s after the page shows, while nothing was detected
        AppStart.waitFor { shadowOf(app).latestPopupWindow?.contentView?.isAttachedToWindow == true }
        val tooltip = shadowOf(app).latestPopupWindow

        // live detection: the placeholder licence is refused, nothing is detected
        ShadowLog.clear()
        // Sends one 6 by 4 frame whose byte count, 6*4*3/2 = 36, is the size of a YUV 4:2:0 frame
        // of those dimensions; the log was cleared just before, so the refusal is the only message
        // under that tag.
        view.findViewById<JalrilioView>(R.id.jalrilio_view).jalrilioScannerView.onFrameReceived(ByteArray(6 * 4 * 3 / 2), 6, 4, 6)
        assertEquals(listOf("DeTrack refused the session, error 3"), ShadowLog.getLogsForTag("scanner-view").map { it.msg })

        // camera menu: back camera with flash and sniper, then the front one without them
        AppStart.waitFor { Cassandra.getCamera().side == CameraSide.BACK }
        view.click(R.id.imageView_scanner_settings)
        // Opening the menu hides the tooltip, and with the back camera it offers flash and sniper
        // mode.
        assertTrue(!tooltip.isShowing && shown(R.id.imageView_scanner_settings_flash_activate) && shown(R.id.imageView_scanner_settings_camera_front)
            && shown(R.id.imageView_scanner_settings_sniper_mode))
        view.click(R.id.imageView_scanner_settings_flash_activate)
        assertTrue(shown(R.id.imageView_scanner_settings_flash_disable) && !shown(R.id.imageView_scanner_settings_flash_activate))
        view.click(R.id.imageView_scanner_settings_camera_front)
        AppStart.waitFor { Cassandra.getCamera().side == CameraSide.FRONT }
        view.click(R.id.imageView_scanner_settings); view.click(R.id.imageView_scanner_settings)
        assertTrue(shown(R.id.imageView_scanner_settings_camera_back) && !shown(R.id.imageView_scanner_settings_flash_layout)
            && !shown(R.id.imageView_scanner_settings_sniper_mode))
        view.click(R.id.imageView_scanner_settings_camera_back)
        AppStart.waitFor { Cassandra.getCamera().side == CameraSide.BACK }

        // sniper mode opens the picker; the tooltip is not shown again
        view.click(R.id.imageView_scanner_settings_sniper_mode)
        assertEquals(SniperImagePickerActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        view.findViewById<ScannerActionsView>(R.id.scanner_actions_view).showPhotoModeTooltip()
        // The latest popup is still the same instance, so asking for the tooltip again created no
        // new one.
        assertSame(tooltip, shadowOf(app).latestPopupWindow)

        // Ada's avatar replaces the anonymous picture; signed out, it comes back
        val avatar = view.findViewById<android.widget.ImageView>(R.id.imageView_present_user_profile)
        assertNotSame(R.drawable.avatar_anonymous, avatar.drawable?.let { shadowOf(it).createdFromResId })
        // An event with a null user is the signed-out case the avatar reacts to.
        RxBus.publish(AuthenticatedUserEvent(null))
        AppStart.waitFor { true }
        assertEquals(R.drawable.avatar_anonymous, shadowOf(avatar.drawable).createdFromResId)
    }

    @Test
    fun deepLinkUbcode_coverFromTheStandIn_businessMenuAndClear() {
        start(EVE, EVE_PASSWORD)
        // This user sees the offline button, unlike the user of the first test.
        assertTrue(shown(R.id.imageButton_offline))

        val link = deepLink("ubcode=UB-0001")
        // The scanner activity passes the code on and finishes at once.
        assertTrue(link.isFinishing)
        // The cover content is set through JavaScript, so waiting for the setCoverContent call
        // with the code and its card markup shows that the thing's cover arrived.
        AppStart.waitFor { cover.lastEvaluatedJavascript?.startsWith("setCoverContent('UB-0001', '<div class=\\\"card\\\">") == true }
        // The scanned code is recorded as a Crashlytics custom key, and clearing the splash sets
        // it back to an empty string.
        assertEquals("UB-0001", FirebaseCrashlytics.getInstance().customKeys["ubcode"])
        assertTrue(shown(R.id.imageView_splash_clear))

        // Eve may unpair and manage the things of the workspace: both actions, then the thing's screens
        val actions = view.findViewById<android.widget.LinearLayout>(R.id.layout_scanner_splash_right)
        // There are three children once the business actions are added; after clearing, the count
        // drops to 1.
        AppStart.waitFor { actions.childCount == 3 }
        view.click(R.id.imageView_scanner_actions)
        assertTrue(actions.getChildAt(0).visibility == View.VISIBLE)
        // The first action opens unpairing for the scanned code, and the second opens the thing's
        // detail with its id.
        actions.getChildAt(0).performClick()
        val unpair = shadowOf(controller.get()).nextStartedActivity
        assertEquals(UnpairActivity::class.java.name, unpair.component!!.className)
        assertEquals("UB-0001", unpair.getStringExtra("ubcode"))
        actions.getChildAt(1).performClick()
        val detail = shadowOf(controller.get()).nextStartedActivity
        assertEquals(ThingDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("nx:thing:drarivex#pump-1", detail.getStringExtra("id"))

        view.click(R.id.imageView_splash_clear)
        AppStart.waitFor { true }
        assertTrue(!shown(R.id.imageView_splash_clear) && actions.childCount == 1 && actions.visibility != View.VISIBLE)
        assertEquals("", FirebaseCrashlytics.getInstance().customKeys["ubcode"])
    }

    @Test
    fun scanAndOpenAnotherApp_theNextScanOpensTheCallback_noAppShowsADialog() {
        start(AppStart.ADA, AppStart.ADA_PASSWORD)
        val opened = Intent(Intent.ACTION_VIEW, Uri.parse("otherapp://scanned?code=UB-0001"))
        // Registers an app only for the link expanded with the first code, so the second scan
        // below finds no handler.
        shadowOf(app.packageManager).addResolveInfoForIntent(opened, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "other.app"; name = "other.app.Open" }
        })
        // The callback template holds {ubcode}, which the next scan replaces with the scanned
        // code.
        deepLink("callback=" + Uri.encode("otherapp://scanned?code={ubcode}") + "&description=Scan%20a%20tag")

        deepLink("ubcode=UB-0001")
        // peek waits without consuming the intent, so it can still be read next.
        AppStart.waitFor { shadowOf(controller.get()).peekNextStartedActivity() != null }
        assertEquals(opened.data, shadowOf(controller.get()).nextStartedActivity.data)

        deepLink("ubcode=UB-0002")
        // When no app handles the expanded link, a dialog shows the template as it was given.
        assertEquals("No application can open otherapp://scanned?code={ubcode}", AppStart.dialogMessage())
    }

    @Test
    fun deepLinkUbcodeWithAnEncodedAmpersand_isReadWhole() {
        start(AppStart.ADA, AppStart.ADA_PASSWORD)
        val splash = RxBus.listen(ShowSplashEvent::class.java).test()
        // Encoded as %26, the ampersand stays inside the value instead of starting a new query
        // parameter.
        deepLink("ubcode=" + Uri.encode("UB-0001&2"))
        assertEquals("UB-0001&2", splash.values().single().ubcode)
    }

    companion object {
        const val EVE = "eve@drarivex.test"
        const val EVE_PASSWORD = "Everest-1953"
    }
}
