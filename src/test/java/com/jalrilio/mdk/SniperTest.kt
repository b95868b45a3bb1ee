/*
 * Runs Sniper's photo detection on a blank 40 by 30 PNG written to the cache directory. It checks
 * the callbacks fired when DeTrack refuses the licence: progress 0, then the error carrying code
 * 3, then progress 100. Callbacks may arrive on another thread, so they go into a synchronized
 * list and the test waits for three events. The nested shadow region decoder lets Robolectric's
 * decoder accept the null options argument.
 */
package com.jalrilio.mdk

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import android.net.Uri
import com.jalrilio.mdk.detrack.sniper.Sniper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBitmapRegionDecoder
import java.io.File
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [SniperTest.RegionDecoder::class])
class SniperTest {
    /** Robolectric's legacy region decoder reads the options that DetectTask leaves null, as Android allows. */
    @Implements(BitmapRegionDecoder::class)
    class RegionDecoder : ShadowBitmapRegionDecoder() {
        @Implementation
        override fun decodeRegion(rect: Rect, options: BitmapFactory.Options?): Bitmap =
            super.decodeRegion(rect, options ?: BitmapFactory.Options())
    }

    @Test
    fun photoDetectionIsRefusedWithoutALicenceAndReportsProgress() {
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.cacheDir, "photo.png")
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val events = Collections.synchronizedList(mutableListOf<String>())
        // The three lambdas are the finish, error and progress callbacks, and each records a line
        // so their order can be compared. No finish event is expected among the three.
        Sniper.process(app, "YOUR_MDK_LICENSE_KEY", Uri.fromFile(file), 4194304, -1L,
            { reason, _ -> events += "finish $reason" },
            { events += "error ${it.message}" },
            { progress, timeout -> events += "progress $progress $timeout" })
        waitFor { events.size == 3 }
        // Order matters: the error comes between the opening and closing progress reports, and
        // each report carries a timeout of 0.
        assertEquals(listOf("progress 0 0", "error DeTrack has failed with error code 3", "progress 100 0"), events)
    }
}
