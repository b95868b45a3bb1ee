/*
 * Exercises a Donald script session against a mutable context map. Each evaluateAs variant returns
 * its typed result, and statements that assign or delete variables are written back into the same
 * map. A script that fails to parse returns null, leaves the context as it was and logs under the
 * duk tag. The second test checks that an Int in the context is still an Int after a script
 * updates it.
 */
package com.jalrilio.mdk

import android.app.Application
import com.jalrilio.mdk.donald.Donald
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DonaldTest {
    @Test
    fun sessionEvaluatesEachKindAndUpdatesTheContext() {
        val session = Donald.createSession()
        val context = mutableMapOf<String, Any>("name" to "Ann", "n" to 2.0)
        assertEquals("hi Ann", session.evaluateAsString("'hi ' + name", context))
        // The template form fills ${...} placeholders, and the double 2.0 prints as 2.
        assertEquals("Ann has 2", session.evaluateTemplate("\${name} has \${n}", context))
        assertEquals(true, session.evaluateAsBoolean("n > 1", context))
        assertEquals(6, session.evaluateAsInt("n * 3", context))
        assertEquals(0.5, session.evaluateAsDouble("n / 4", context)!!, 0.0)
        assertEquals(mapOf("a" to listOf(1.0, "x")), session.evaluateAsObject("({a: [1, 'x']})", context))
        // The assignment adds count and the delete removes name, so only n and count remain in the
        // map.
        session.evaluateAsVoid("count = n + 1; delete name", context)
        assertEquals(mapOf("n" to 2.0, "count" to 3.0), context)

        // The unbalanced call fails to parse, and the context must still equal what it was before
        // the call.
        assertNull(session.evaluateAsString("nosuch(", context))
        assertEquals(mapOf("n" to 2.0, "count" to 3.0), context)
        assertEquals(true, ShadowLog.getLogsForTag("duk").last().msg.startsWith("Problem while executing the script. Message: "))
        Donald.releaseSession(session)
    }

    @Test
    fun aCallersIntegerStaysAnInteger() {
        val session = Donald.createSession()
        val context = mutableMapOf<String, Any>("n" to 2)
        session.evaluateAsVoid("n = n + 1", context)
        // The context held the Int 2, and after n + 1 it must come back as the Int 3, not as the
        // double a JavaScript number would give.
        assertEquals(3, context["n"] as Int)
        Donald.releaseSession(session)
    }
}
