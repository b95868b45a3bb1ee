/*
 * Loads the app's resources under Robolectric with a plain Application, so the app's own start
 * code does not run.
 */
package com.drarivex.id.android.user

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SmokeTest {
    @Test
    fun resources() {
        val ctx = RuntimeEnvironment.getApplication()
        // Ties the fixed numeric id to this entry name, so the test breaks if resource ids are
        // assigned differently.
        assertEquals("custom_signup_frag", ctx.resources.getResourceEntryName(0x7f0c00ce))
    }
}
