/*
 * Checks that a logger obtained while Adele has no factory stays silent, and that the same logger
 * writes through the standard factory once one is configured. Robolectric's ShadowLog captures the
 * Android log for the tag. The assertions check each entry's level and formatted message, the
 * stack trace appended after an error message, and the calling method's name for a call with no
 * arguments.
 */
package com.jalrilio.mdk

import android.app.Application
import android.util.Log
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.standard.StandardLoggerFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdeleTest {
    @Test
    fun loggersMadeBeforeConfigureReachTheConfiguredFactory() {
        // Clearing the factory first makes the info call below log nothing, which is why the
        // expected levels begin with WARN.
        Adele.configure(null)
        val log = Adele.getLogger("adele-test")
        log.i("silent %d", 1)
        Adele.configure(StandardLoggerFactory())
        log.w("count=%d", 2)
        log.e(IllegalStateException("boom"), "failed")
        // With no arguments, the logged text is expected to be the name of the enclosing test
        // method.
        log.d()
        val logs = ShadowLog.getLogsForTag("adele-test")
        assertEquals(listOf(Log.WARN, Log.ERROR, Log.DEBUG), logs.map { it.type })
        assertEquals("count=2", logs[0].msg)
        assertEquals(true, logs[1].msg.startsWith("failed\njava.lang.IllegalStateException: boom"))
        assertEquals("loggersMadeBeforeConfigureReachTheConfiguredFactory", logs[2].msg)
    }
}
