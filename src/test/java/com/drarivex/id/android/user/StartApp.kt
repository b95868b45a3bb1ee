package com.drarivex.id.android.user

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import server.StandInServer
import java.io.File

/**
 * The start (README): `mvn -B test -Dtest=StartApp`. Robolectric builds the app's Application from the
 * manifest, the stand-in server answers on 127.0.0.1, the launcher activity starts (and the activity it
 * forwards to, if any), what the screen shows is printed (the activity and the texts of its visible views), and
 * where native graphics exist (x86_64 Linux and Windows, macOS: the pom's start profiles set
 * `robolectric.graphicsMode`) the screen is saved as target/start.png. Not a test of the suite: the name keeps it
 * out of the default run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        println("stand-in server: " + StandInServer.shared())
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity
        do {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            idle()
            intent = shadowOf(activity).nextStartedActivity ?: break
        } while (activity.isFinishing)
        val screen = activity.window.decorView
        println("${app.javaClass.name} shows ${activity.javaClass.name}:")
        texts(screen).forEach { println("  $it") }
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) != GraphicsMode.Mode.NATIVE) return
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val png = File("target/start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved as ${png.absolutePath}")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun idle() {
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
    }
}
