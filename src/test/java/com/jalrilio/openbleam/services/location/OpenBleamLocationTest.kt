/*
 * Checks that OpenBleamLocation keeps its last fix across start, stop and restart. Fixes simulated
 * through the shadow LocationManager reach it only after the main looper is idled, and a fix sent
 * while updates are stopped must leave the stored latitude unchanged.
 */
package com.jalrilio.openbleam.services.location

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Location updates through the fused provider, fed by Robolectric's location manager. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OpenBleamLocationTest {

    @Test
    fun startStopAndRestartKeepTheLastLocation() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // Built directly rather than through getInstance(), so lastLocation reflects only this
        // test's fixes.
        val location = OpenBleamLocation(app)

        location.startLocationUpdates()
        manager.simulateLocation(at(48.85, 2.35))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(48.85, location.lastLocation.latitude, 0.0)

        location.stopLocationUpdates()
        // Sent while stopped: the latitude stays 48.85, not 51.5.
        manager.simulateLocation(at(51.5, -0.12))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(48.85, location.lastLocation.latitude, 0.0)

        // Restarting resumes delivery, so the next fix replaces the kept one.
        location.startLocationUpdates()
        manager.simulateLocation(at(40.71, -74.0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(40.71, location.lastLocation.latitude, 0.0)
    }

    /**
     * Builds a GPS fix stamped with the current time.
     */
    private fun at(latitude: Double, longitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        time = System.currentTimeMillis()
    }
}
