package com.jalrilio.openbleam.features.core

import android.app.Application
import com.jalrilio.openbleam.services.common.OpenBleamServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeaturesConfigurationTest {

    @Test
    fun dslConfigurationIsSavedAndReadBack() {
        OpenBleamServices.sAppContext = RuntimeEnvironment.getApplication()
        assertNull(featuresConfiguration)

        // as IdDrarivexApp.initOpenBleamFeaturesPrefs builds it at start
        featuresConfiguration {
            about {
                appVersion = "2.1.2"
                contactUs = 7
            }
            authentication {
                toolbar { foregroundColor = 3 }
                isSignupEnabled = true
                defaultTenant = "drarivex"
            }
            pastScreen { toolbar { foregroundColor = 4 } }
            servicebook { formReportName = "report:jalrilio-form.pdf" }
            settings { tutorialActivityClassName = "app.Tutorial" }
        }.save()

        val read = getFeaturesConfiguration()!!
        assertEquals(read, featuresConfiguration)
        assertEquals(AboutFeatureConfiguration(appVersion = "2.1.2", contactUs = 7), read.about)
        // Gson leaves out the nulls the builders pass: they read back as the defaults
        assertEquals(AuthenticationFeatureConfiguration(true, false, false, "drarivex", toolbar = ToolbarFeatureConfiguration(3)), read.authentication)
        assertEquals(4, read.pastScreen?.toolbar?.foregroundColor)
        assertEquals("report:jalrilio-form.pdf", read.servicebook?.formReportName)
        // Settings opens About by this class name (the builder's null is not saved)
        assertEquals(SettingsFeatureConfiguration(tutorialActivityClassName = "app.Tutorial"), read.settings)

        // the scanner's start writes the library version into the saved configuration
        read.also { it.about?.libVersion = "1.18.1" }.save()
        assertEquals("1.18.1", featuresConfiguration?.about?.libVersion)
    }
}
