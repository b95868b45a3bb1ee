/*
 * Starts the services and hands the scanner SDK a license provider built from a fixed key string.
 * It then checks that the scanner's provider returns that string unchanged, reports no change, and
 * that the same string is stored as the "license" preference.
 */
package com.jalrilio.openbleam.services.application

import android.app.Application
import com.jalrilio.mdk.JalrilioScanner
import com.jalrilio.openbleam.services.common.OpenBleamServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OpenBleamLicenseProviderTest {

    @Test
    fun placeholderKeyIsProvidedAsGiven() {
        // Clearing the static context lets initialize run again in this test's application.
        OpenBleamServices.sAppContext = null
        OpenBleamServices.initialize(RuntimeEnvironment.getApplication(), "drarivex")
        // as IdDrarivexApp does
        JalrilioScanner.initialize(OpenBleamLicenseProvider.getDefault("YOUR_MDK_LICENSE_KEY")) { }

        // The provider is read back from the scanner singleton, so the checks cover what the
        // scanner actually holds.
        val provider = JalrilioScanner.getInstance().licenseProvider
        assertEquals("YOUR_MDK_LICENSE_KEY", provider.provide())
        assertFalse(provider.hasChanged())
        // the photo detection reads this preference: the same placeholder, nothing derived from it
        assertEquals("YOUR_MDK_LICENSE_KEY", OpenBleamServices.getPreference("license", null))
    }
}
