/*
 * Runs a JalrilioView inside a Robolectric activity to check its CoverWebView end to end. The
 * bundled container page must be loaded and must declare the JavaScript functions the view calls.
 * An interaction reported through the AndroidCoverView interface must reach the registered cover
 * listener. A splash forced on a mono-tag state machine must wait until the page reports full
 * progress. The shadow WebView records the loaded URL and the last evaluated script, and the main
 * looper is idled so that posted work runs before each assertion.
 */
package com.jalrilio.mdk

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.jalrilio.mdk.cover.CoverEventListenerAdapter
import com.jalrilio.mdk.cover.CoverWebView
import com.jalrilio.mdk.state.MonoTagStateMachine
import com.jalrilio.mdk.uv.JalrilioView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoverWebViewTest {
    @Test
    fun loadsTheContainerForwardsInteractionsAndQueuesASplashUntilReady() {
        val app = RuntimeEnvironment.getApplication()
        val jalrilioView = JalrilioView(app, null)
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(jalrilioView)
        // The view must hold exactly one CoverWebView child, because single() fails the test on
        // zero or several.
        val webView = (0 until jalrilioView.childCount).map { jalrilioView.getChildAt(it) }.filterIsInstance<CoverWebView>().single()
        val shadow = shadowOf(webView)
        assertEquals("file:///android_asset/container.html", shadow.lastLoadedUrl)
        val page = app.assets.open("container.html").reader().readText()
        // Each name must appear as a function declaration in the page, since the view evaluates
        // calls such as closeAll() and initCoverInSplash(...) by name.
        for (f in listOf("setDefaultCoverGeometry", "setLoader", "closeAll", "initCoverInSplash", "initCoverOnBleam", "hideCover", "setCoverInSplash", "setCoverHomography", "setCoverContent")) {
            assertTrue(f, page.contains("function $f("))
        }

        val interactions = mutableListOf<String>()
        jalrilioView.setCoverEventListener(object : CoverEventListenerAdapter() {
            override fun onInteraction(id: String, payload: String) { interactions += "$id $payload" }
        })
        (shadow.getJavascriptInterface("AndroidCoverView") as CoverWebView).onCoverInteraction("UB1", "tel:123")
        assertEquals(listOf("UB1 tel:123"), interactions)

        val asked = mutableListOf<String>()
        val machine = MonoTagStateMachine.with({ bleam, _ -> asked += bleam.ubcode }, null)
        jalrilioView.setStateMachine(machine)
        machine.forceSplash("UB9")
        shadowOf(Looper.getMainLooper()).idle()
        // Before the page reports full progress, only closeAll has been evaluated, and the forced
        // splash is held back.
        assertEquals("closeAll();", shadow.lastEvaluatedJavascript)
        // Progress 100 marks the page ready, so the queued splash is then evaluated with the UB9
        // code and 0.9.
        shadow.webChromeClient.onProgressChanged(webView, 100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("initCoverInSplash('UB9', 0.9);", shadow.lastEvaluatedJavascript)
        // The test polls until the machine's first lambda has been called once with UB9, rather
        // than asserting at once, so the call may land after this point.
        waitFor { asked == listOf("UB9") }
    }
}
