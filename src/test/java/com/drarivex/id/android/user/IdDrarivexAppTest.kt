/*
 * Starts the app twice on one Robolectric runtime: the first start signs a user in, so the second
 * start finds a stored user. The test then checks what onCreate set up (Firebase, tenant,
 * installation id, scanner license and feature configuration) and waits for the user refresh
 * event.
 */
package com.drarivex.id.android.user

import androidx.preference.PreferenceManager
import com.google.firebase.FirebaseApp
import com.jalrilio.mdk.JalrilioScanner
import com.jalrilio.openbleam.features.core.getFeaturesConfiguration
import com.jalrilio.openbleam.features.tutorial.TutorialActivity
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.auth.event.OnUserMeEvent
import com.jalrilio.openbleam.services.common.OpenBleamServices
import com.jalrilio.openbleam.services.common.event.ServiceRxBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IdDrarivexAppTest {

    @Test
    fun startInitialisesServicesFeaturesMdkAndRefreshesTheStoredUser() {
        AppStart.restart()
        AppStart.signIn()
        // The subscription is taken before the second restart, so an event sent while the app
        // starts is counted.
        val me = ServiceRxBus.listen(OnUserMeEvent::class.java).test()

        val app = AppStart.restart()

        assertEquals(app, RuntimeEnvironment.getApplication())
        assertNotNull(FirebaseApp.getInstance())
        assertEquals("drarivex", OpenBleamServices.getTenant())
        // Only the presence of the installation id is checked, not its value.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("installationId", null))
        assertEquals("YOUR_MDK_LICENSE_KEY", JalrilioScanner.getInstance().licenseProvider.provide())
        // The !! operators make a missing configuration or section fail the test with a
        // NullPointerException.
        val features = getFeaturesConfiguration()!!
        assertEquals("drarivex", features.authentication!!.defaultTenant)
        assertEquals(BuildConfig.SIGNIN_ACCOUNT_ENABLED, features.authentication!!.isSigninAccountEnabled)
        assertEquals("2.1.2", features.about!!.appVersion)
        assertEquals(TutorialActivity::class.java.name, features.settings!!.tutorialActivityClassName)
        // the stored user is refreshed from the server (me) as the app starts
        AppStart.waitFor { me.valueCount() == 1 }
        assertEquals(AppStart.ADA, OpenBleamAuth.getInstance().currentUser!!.email)
    }
}
