/*
 * Checks how the scanner page handles cover interactions. After sign-in and activity setup, the
 * tap helper passes a payload for one code to the cover web view, lets pending work run, and
 * returns the next started intent. Phone, web and geo payloads become system intents, and each
 * app-link payload opens its own screen with the link kept as the intent data. Webhook payloads
 * post a single notification that moves through its stages. A store document payload is downloaded
 * and then opened in the PDF screen, after which the activity is destroyed.
 */
package com.jalrilio.openbleam.features.scanner.ar

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.drarivex.id.android.user.AppStart
import com.drarivex.id.android.user.R
import com.drarivex.id.android.user.nav.MainNavigationActivity
import com.jalrilio.mdk.cover.CoverWebView
import com.jalrilio.mdk.uv.JalrilioView
import com.jalrilio.openbleam.features.document.DocumentExplorerActivity
import com.jalrilio.openbleam.features.document.DocumentPdfActivity
import com.jalrilio.openbleam.features.list_of.ListOfFeatureActivity
import com.jalrilio.openbleam.features.scanner.ScannerFragment
import com.jalrilio.openbleam.features.servicebook.ServiceBookActivity
import com.jalrilio.openbleam.features.thing.detail.ThingDetailActivity
import com.jalrilio.openbleam.features.thing.list.ThingListActivity
import com.jalrilio.openbleam.features.thing.pair.UnpairActivity
import com.jalrilio.openbleam.forest.template.FormTemplateActivity
import com.jalrilio.openbleam.services.common.OpenBleamServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A cover's interactions (onCoverInteraction payloads) on the scanner page go through InteractionListenerImpl. */
@RunWith(RobolectricTestRunner::class)
class InteractionListenerImplTest {

    @Test
    fun eachPayloadOpensItsScreen_webhooksNotifyTheirStages() {
        AppStart.restart()
        AppStart.signIn()
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(MainNavigationActivity::class.java).setup()
        val activity = controller.get()
        val pager = activity.supportFragmentManager.findFragmentById(R.id.fragment_main_pager)!!
        val page = pager.childFragmentManager.fragments.filterIsInstance<ScannerFragment>().single().requireView()
        val jalrilioView = page.findViewById<JalrilioView>(R.id.jalrilio_view)
        // The cover web view is a direct child of the scanner view; its interaction callback is
        // the entry point these checks drive.
        val cover = (0 until jalrilioView.childCount).map { jalrilioView.getChildAt(it) }.filterIsInstance<CoverWebView>().single()
        fun tap(payload: String): Intent? {
            cover.onCoverInteraction("UB-0001", payload)
            AppStart.waitFor { true }
            // nextStartedActivity consumes the intent, so each tap sees only what it started
            // itself, and null means nothing started.
            return shadowOf(activity).nextStartedActivity
        }

        assertEquals(Intent.ACTION_DIAL, tap("tel:0123456789")!!.action)
        // A web address is opened as a browsable view intent.
        assertTrue(tap("https://example.test/pump")!!.hasCategory(Intent.CATEGORY_BROWSABLE))
        val geo = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=pump"))
        // A handler is registered for this exact URI before the tap so the geo intent can resolve
        // to an app.
        shadowOf(app.packageManager).addResolveInfoForIntent(geo, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "maps.app"; name = "maps.app.Map" }
        })
        assertEquals(geo.data, tap("geo:0,0?q=pump")!!.data)
        val thing = Uri.encode("nx:thing:drarivex#pump-1")
        mapOf(
            "https://example.test/manuals/pump.pdf" to DocumentPdfActivity::class.java,
            "fusion://folder?tenant=drarivex&bucket=document&path=manuals" to DocumentExplorerActivity::class.java,
            "fusion://form?id=${Uri.encode("nx:form-template:drarivex#inspection")}&thingId=$thing&tenant=drarivex" to FormTemplateActivity::class.java,
            "fusion://thing?tenant=drarivex&id=$thing" to ThingDetailActivity::class.java,
            "fusion://things?tenant=drarivex&workspaceId=${Uri.encode("nx:workspace:drarivex#main")}" to ThingListActivity::class.java,
            "fusion://pairing?tenant=drarivex&ubcode=UB-0002" to ThingListActivity::class.java,
            "fusion://unpairing?thingId=$thing&thingName=Pump%201&ubcode=UB-0001" to UnpairActivity::class.java,
            "fusion://servicebook?tenant=drarivex&thingId=$thing&thingName=Pump%201" to ServiceBookActivity::class.java,
            "fusion://list?title=Manuals&values=%5B%5D" to ListOfFeatureActivity::class.java,
        ).forEach { (payload, screen) ->
            val started = tap(payload)!!
            // The payload is the assertion message, so a failure names the entry that failed.
            assertEquals(payload, screen.name, started.component!!.className)
            // App-link payloads are passed on unchanged as the intent data; the web PDF payload is
            // not checked this way.
            if (payload.startsWith("fusion")) assertEquals(payload, started.dataString)
        }

        // a webhook: its stages as one notification, the last one shown
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The template at this path exists on the configured server, so the webhook succeeds; the
        // second webhook below names a missing template and fails.
        val hook = OpenBleamServices.getServerEndpoint() + "/store/data/cover-template/name/thing-card.html"
        tap("webhook:$hook")
        // The notification title moves through stages; the test waits until it reads Sent, with
        // the hook URL as its text.
        AppStart.waitFor { notifications.getNotification(10001)?.extras?.getString("android.title") == "Sent" }
        assertEquals(hook, notifications.getNotification(10001).extras.getString("android.text"))
        // immutable, as Android 12 and later require
        assertTrue(notifications.getNotification(10001).contentIntent.isImmutable)
        // The failing request is shown as a later stage of the same notification id.
        tap("webhook:" + OpenBleamServices.getServerEndpoint() + "/store/data/cover-template/name/none.html")
        AppStart.waitFor { notifications.getNotification(10001)?.extras?.getString("android.title") == "Sending failed" }
        // Both webhooks update one notification id, so only one notification exists.
        assertEquals(1, notifications.allNotifications.size)

        // a store document: downloaded, then opened (as a tap does: the dialog's transaction is not settled first)
        cover.onCoverInteraction("UB-0001", "fusion://document/manuals/pump.pdf?tenant=drarivex")
        AppStart.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // The data host of the opened intent names the PDF screen.
        assertEquals("documentpdf", shadowOf(activity).nextStartedActivity.data!!.host)
        // Destroyed here because this class has no @After method.
        controller.pause().stop().destroy()
    }
}
