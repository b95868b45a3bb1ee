/*
 * Checks under Robolectric that the offline feature flags follow the offline service. Services
 * start signed in and the offline database singleton is cleared by reflection. Starting offline
 * mode then turns the activated flag on, and pairing a thing offline raises the pending-sync count
 * from 0 to 1. Last, a scanned tag is resolved through the offline resolver, and the test reads
 * which activity it started and with which code extra.
 */
package com.jalrilio.openbleam.features.offline

import android.app.Activity
import android.app.Application
import com.jalrilio.mdk.state.CoverResolver
import com.jalrilio.mdk.tag.Bleam
import com.jalrilio.openbleam.features.offline.cover.OfflineScanResolver
import com.jalrilio.openbleam.services.await
import com.jalrilio.openbleam.services.offline.OpenBleamOffline
import com.jalrilio.openbleam.services.offline.service.OpenBleamOfflineServices
import com.jalrilio.openbleam.services.offline.service.thing.OpenBleamOfflineThing
import com.jalrilio.openbleam.services.startServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URI

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OfflineFeatureTest {

    @Test
    fun offlineModeStateChangesToSendAndTheOfflineCover() {
        startServices(true)
        // Resets the static database field to null so that a database left by an earlier test in
        // the same JVM brings no paired things into this one; the counts of 0 and 1 below depend
        // on starting empty.
        OpenBleamOfflineServices::class.java.getDeclaredField("sOfflineDatabase").apply { isAccessible = true }.set(null, null)
        // Ada's organization does not grant OFFLINE: the mode is not offered to her
        assertFalse(OfflineFeature.isAllowed())
        assertFalse(OfflineFeature.isActivated())

        // start() must complete before the activated and sync checks, because both read the state
        // it writes.
        OpenBleamOffline().start().await().assertComplete()
        assertTrue(OfflineFeature.isActivated())
        assertEquals(0, OfflineFeature.requiredSync())
        val things = OpenBleamOfflineThing()
        // single() fails the test if the lookup yields no thing or more than one.
        val meter = things.getThing(URI("nx:thing:drarivex#meter-2")).await().values().single()
        things.pairThing(meter, "UB-0202").await().assertValueCount(1)
        assertEquals(1, OfflineFeature.requiredSync())

        // a scanned tag opens its thing's offline cover
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The callback is empty because only the started intent is checked, read next from the
        // activity's shadow.
        OfflineScanResolver(activity).resolve(Bleam(0, "UB-0202", null, null), CoverResolver.OnCoverReceive { })
        val cover = shadowOf(activity).nextStartedActivity
        assertEquals("com.jalrilio.openbleam.features.scanner.ar.ThingCoverActivity" to "UB-0202", cover.component?.className to cover.getStringExtra("UBCODE"))
    }
}
