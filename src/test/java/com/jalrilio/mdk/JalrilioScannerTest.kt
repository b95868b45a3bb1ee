/*
 * Checks that the scanner's detection flag decides whether the licence is used, and that frames
 * never reach listeners while the licence is refused. A counting LicenseProvider records each
 * request for the key. A JalrilioScannerView is fed blank 6 by 4 NV21 frames directly through
 * onFrameReceived. DeTrack, as shadowed in these tests, refuses every key with error 3, and the
 * refusals logged under the scanner-view tag are read back through ShadowLog.
 */
package com.jalrilio.mdk

import android.app.Application
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.standard.StandardLoggerFactory
import com.jalrilio.mdk.error.ErrorCallback
import com.jalrilio.mdk.license.LicenseProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JalrilioScannerTest {
    /**
     * Number of times the scanner has asked the provider for the key.
     */
    private var asked = 0
    private val provider = object : LicenseProvider {
        override fun provide(): String { asked++; return "YOUR_MDK_LICENSE_KEY" }
        override fun hasChanged() = false
    }

    private fun refusals() = ShadowLog.getLogsForTag("scanner-view").map { it.msg }

    @Test
    fun detectionFlagDecidesWhetherTheLicenceIsAskedFor() {
        Adele.configure(StandardLoggerFactory())
        JalrilioScanner.initialize(provider, object : ErrorCallback {
            override fun onBluetoothError(message: String?) {}
        })
        val scanner = JalrilioScanner.getInstance()
        scanner.setMultiBleams(true)

        val view = JalrilioScannerView(RuntimeEnvironment.getApplication(), null)
        scanner.disableDetection()
        // An NV21 frame holds width × height luma bytes plus half as many chroma bytes: 6 × 4 × 3
        // / 2 = 36. With detection disabled, the frame is dropped before the licence is requested,
        // so asked stays 0.
        view.onFrameReceived(ByteArray(6 * 4 * 3 / 2), 6, 4, 6)
        assertEquals(0, asked)
        scanner.enableDetection()
        // Once detection is enabled, the same frame makes exactly one licence request.
        view.onFrameReceived(ByteArray(6 * 4 * 3 / 2), 6, 4, 6)
        assertEquals(1, asked)
    }

    @Test
    fun liveDetectionStaysBehindTheLicence() {
        Adele.configure(StandardLoggerFactory())
        JalrilioScanner.initialize(provider, null)
        JalrilioScanner.getInstance().enableDetection()
        val view = JalrilioScannerView(RuntimeEnvironment.getApplication(), null)
        var delivered = 0
        view.setImageProcessedListener { delivered++ }
        view.setImageProcessedWithRawDataListener { _, _, _, _ -> delivered++ }
        // Each of the three frames tries to open a session and is refused with error 3. Each logs
        // one refusal and delivers nothing to either listener.
        repeat(3) { view.onFrameReceived(ByteArray(6 * 4 * 3 / 2), 6, 4, 6) }
        assertEquals(0, delivered)
        assertEquals(List(3) { "DeTrack refused the session, error 3" }, refusals())
    }
}
