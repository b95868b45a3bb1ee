/*
 * Checks that ActionManager routes each URI to one of the handlers given to withHandlers. A tel
 * URI opens the dialer, http a browsable view, another scheme a generic view only once an app
 * resolves it, and a webhook URI a request whose progress and result come back through a callback.
 * Outcomes are read from the activity's shadow queue of started intents and from a synchronized
 * list of webhook stages, which a local HttpServer drives.
 */
package com.jalrilio.mdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.jalrilio.mdk.action.ActionManager
import com.jalrilio.mdk.action.GenericActionHandler
import com.jalrilio.mdk.action.HttpActionHandler
import com.jalrilio.mdk.action.TelActionHandler
import com.jalrilio.mdk.action.WebhookActionHandler
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.net.URL
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActionManagerTest {
    @Test
    fun routesEachUriToTheFirstHandlerThatTakesIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Synchronized because webhook callbacks can add to it from a thread other than the
        // test's.
        val stages = Collections.synchronizedList(mutableListOf<String>())
        // Order matters: the test's name says execute goes to the first handler that takes the
        // URI.
        val manager = ActionManager(activity).withHandlers(
            TelActionHandler(activity),
            GenericActionHandler(activity),
            WebhookActionHandler(activity, object : WebhookActionHandler.Callback {
                override fun onProgress(url: URL) { stages += "progress ${url.path}" }
                override fun onSuccess(url: URL, content: String) { stages += "success ${url.path} $content" }
                override fun onFail(url: URL, error: String) { stages += "fail ${url.path} $error" }
            }),
            HttpActionHandler(activity))
        val started = shadowOf(activity)

        manager.execute(Uri.parse("tel:+3312345"))
        assertEquals(Intent.ACTION_DIAL to "tel:+3312345", started.nextStartedActivity.let { it.action to it.dataString })
        manager.execute(Uri.parse("http://127.0.0.1/page"))
        assertEquals(setOf(Intent.CATEGORY_BROWSABLE), started.nextStartedActivity.categories)

        // With nothing resolving geo:, execute returns false; once a resolver is registered the
        // same URI starts an ACTION_VIEW intent.
        assertFalse(manager.execute(Uri.parse("geo:1,2")))
        val maps = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "maps"; name = "Maps" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("geo:1,2")), maps)
        manager.execute(Uri.parse("geo:1,2"))
        assertEquals(Intent.ACTION_VIEW to "geo:1,2", started.nextStartedActivity.let { it.action to it.dataString })

        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Only /hook is served, with a 2-byte body; any other path gets the server's 404.
        server.createContext("/hook") { it.sendResponseHeaders(200, 2); it.responseBody.use { out -> out.write("ok".toByteArray()) } }
        server.start()
        try {
            manager.execute(Uri.parse("webhook:http://127.0.0.1:${server.address.port}/hook"))
            // Each webhook adds two stages, progress and then success or fail, so counts of 2 and
            // 4 mark the end of each call.
            waitFor { stages.size == 2 }
            manager.execute(Uri.parse("webhook:http://127.0.0.1:${server.address.port}/missing"))
            waitFor { stages.size == 4 }
        } finally {
            // Stopped in finally so the port is released even if a wait fails.
            server.stop(0)
        }
        // The unserved path is reported through onFail with the message "HTTP 404".
        assertEquals(listOf("progress /hook", "success /hook ok", "progress /missing", "fail /missing HTTP 404"), stages)
    }
}
