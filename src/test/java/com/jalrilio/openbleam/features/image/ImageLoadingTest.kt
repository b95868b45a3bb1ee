/*
 * Checks that loadBleam sends the saved access token as a bearer header, and that a plain load
 * with a default ImageLoader sends no Authorization header. A JDK HttpServer on an OS-chosen
 * loopback port answers every path with the same small SVG and puts each request's path and
 * Authorization header on a blocking queue. The test waits up to 20 seconds on the queue for each
 * request, so it does not matter which thread the loads run on. The server is stopped in finally
 * whatever the outcome.
 */
package com.jalrilio.openbleam.features.image

import android.app.Application
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.jalrilio.openbleam.services.common.OpenBleamServices
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImageLoadingTest {

    @Test
    fun imagesOfTheUserAreAskedWithTheBearerToken() {
        // The app context must be set before savePreference, which stores the token that the
        // loader is expected to send.
        OpenBleamServices.sAppContext = RuntimeEnvironment.getApplication()
        OpenBleamServices.savePreference("accessToken", "t0k3n")
        val svg = """<svg xmlns="http://www.w3.org/2000/svg" width="8" height="8"><rect width="8" height="8"/></svg>""".toByteArray()
        val asked = LinkedBlockingQueue<Pair<String, String?>>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // This handler runs on the server's thread, and the queue hands each request over to the
        // test thread.
        server.createContext("/") {
            asked += it.requestURI.path to it.requestHeaders.getFirst("Authorization")
            // Declaring the exact length sends a fixed Content-Length instead of a chunked body.
            it.sendResponseHeaders(200, svg.size.toLong())
            it.responseBody.use { out -> out.write(svg) }
        }
        server.start()
        try {
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
                .also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light) }.setup().get()
            val tag = ImageView(activity)
            val picture = ImageView(activity)
            activity.setContentView(FrameLayout(activity).apply {
                addView(tag, FrameLayout.LayoutParams(64, 64))
                addView(picture, FrameLayout.LayoutParams(64, 64))
            })
            // Lets pending layout run so the two 64×64 views have sizes before anything loads into
            // them.
            shadowOf(Looper.getMainLooper()).idle()
            val root = "http://127.0.0.1:${server.address.port}"

            tag.loadBleam("$root/tag.svg", false)
            assertEquals("/tag.svg" to "Bearer t0k3n", asked.poll(20, TimeUnit.SECONDS))
            picture.load("$root/public.svg", ImageLoader.Builder().build())
            assertEquals("/public.svg" to null, asked.poll(20, TimeUnit.SECONDS))
        } finally {
            server.stop(0)
        }
    }
}
