/*
 * Feeds frames and detected tags straight into the scanner task views, so BarcodeScanner,
 * UbcodeReader and MultiSearch are checked without a camera. licence() initializes the scanner
 * library before each test with the provider given in the code. Under that provider the tests
 * expect the library's own detection to yield no tags, so the tag tests either check that nothing
 * happens or inject tags through the task's listener by reflection. Frames are NV21-sized byte
 * arrays of width × height × 3 / 2 bytes.
 */
package com.jalrilio.openbleam.willow

import android.app.Application
import android.view.View
import android.widget.Button
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code128Writer
import com.jalrilio.mdk.ImageProcessedWithRawDataListener
import com.jalrilio.mdk.JalrilioScanner
import com.jalrilio.mdk.license.LicenseProvider
import com.jalrilio.mdk.tag.Bleam
import com.jalrilio.mdk.uv.JalrilioView
import com.jalrilio.openbleam.willow.tasks.BarcodeScanner.BarcodeScannerView
import com.jalrilio.openbleam.willow.tasks.UbcodeReader.UbcodeReaderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WillowScannersTest {
    private val end = "links: [{condition: 'true', action: 'control:end'}]"
    /**
     * 64 × 48 luma bytes plus half as many chroma bytes, 4608 in all, every one zero.
     */
    private val frame = ByteArray(64 * 48 * 3 / 2)

    @Before
    fun licence() = JalrilioScanner.initialize(object : LicenseProvider {
        override fun provide() = "YOUR_MDK_LICENSE_KEY"
        override fun hasChanged() = false
    }, null)

    @Test
    fun barcodeScannerDecodesAFrame() {
        val w = Willow("""
            entryPoint: scan
            tasks:
              scan:
                type: common.BarcodeScanner
                instructions: Scan the label
                defaultActivation: "false"
                advancedPreprocessing: "false"
                formats: {CODE_128: "true"}
                $end
        """).start()
        // a grey frame whose rows are the bars of a CODE_128
        val bars = Code128Writer().encode("W-42", BarcodeFormat.CODE_128, 320, 1)
        // Chroma bytes stay at 128, so only the luma rows carry the pattern.
        val nv21 = ByteArray(320 * 240 * 3 / 2) { 128.toByte() }
        // i % 320 picks the column, so all 240 luma rows copy the same bars: a bar becomes 0
        // (black) and a space becomes -1, which is 0xFF (white).
        for (i in 0 until 320 * 240) nv21[i] = if (bars[i % 320, 0]) 0 else -1
        w.find<BarcodeScannerView>(R.id.tbs_barcode_scanner_view).onFrameReceived(nv21, 320, 240, 320)
        w.until { done != null }
        val out = w.done!!["scan"] as Map<*, *>
        // The output keeps the zxing BarcodeFormat enum, not its name.
        assertEquals(listOf(BarcodeFormat.CODE_128, "W-42"), listOf(out["barcodeFormat"], out["content"]))
    }

    @Test
    fun ubcodeReaderIsRefusedWithoutALicence() {
        val w = Willow("""
            entryPoint: read
            tasks:
              read:
                type: common.UbcodeReader
                $end
        """).start()
        // One frame goes to the reader view; the task must neither move on nor write a read entry.
        w.find<UbcodeReaderView>(R.id.tur_ubcode_reader_view).onFrameReceived(frame, 64, 48, 64)
        w.idle()
        assertEquals("read", w.task)
        assertNull(w.engine.currentContext["read"])
    }

    private val multi = """
        entryPoint: multi
        tasks:
          multi:
            type: common.MultiSearch
            showSettings: "false"
            $end
            bindings:
              doNotMoveText: "Hold still %d"
              scannerInstructions: Find them
              takePictureText: Shoot
              previewTitleText: Found
              retakePictureText: Again
              correctUbcodes: "['A1', 'B2']"
              validationRule: "script(bool): multi.seenUbcodes.indexOf('B2') >= 0"
              successButtonText: Save
              failureButtonText: Give up
    """

    @Test
    fun multiSearchCapturesAndValidates() {
        // The placeholder licence: the scanner view's frames give no tags, the capture never ends.
        val refused = Willow(multi).start()
        refused.click(R.id.tms_btn_take_picture)
        val scanner = refused.find<JalrilioView>(R.id.tms_jalrilio_view).jalrilioScannerView
        val end = System.currentTimeMillis() + 2_000
        // Frames are pushed for two seconds, and the confirm layout must stay hidden because no
        // capture finishes.
        while (System.currentTimeMillis() < end) { scanner.onFrameReceived(frame, 64, 48, 64); Thread.sleep(50) }
        refused.idle()
        assertEquals(View.GONE, refused.find<View>(R.id.tms_lay_confirm).visibility)

        // Tags fed as a licensed detector would: a 3-step countdown, then the preview.
        val w = Willow(multi).start()
        // Reads the engine's currentInstance field and then that task's
        // imageProcessedWithRawDataListener, so tags can be delivered through the same callback
        // the scanner uses.
        val instance = WillowEngine::class.java.getDeclaredField("currentInstance").apply { isAccessible = true }.get(w.engine)
        val listener = instance.javaClass.getDeclaredField("imageProcessedWithRawDataListener")
            .apply { isAccessible = true }.get(instance) as ImageProcessedWithRawDataListener
        // The same nine values are passed as both array arguments of every Bleam below.
        val h = doubleArrayOf(0.1, 0.0, 0.5, 0.0, 0.1, 0.5, 0.0, 0.0, 1.0)
        w.click(R.id.tms_btn_take_picture)
        val texts = mutableSetOf<String>()
        val timeout = System.currentTimeMillis() + 10_000
        while (w.find<View>(R.id.tms_lay_confirm).visibility != View.VISIBLE && System.currentTimeMillis() < timeout) {
            // The three tags are resent every 50 ms until the confirm layout shows or 10 s pass.
            // The button text is sampled each time so that every countdown step gets caught.
            listener.onImageProcessed(listOf(Bleam(1, "A1", h, h), Bleam(2, "B2", h, h), Bleam(3, "C3", h, h)), frame, 64, 48)
            w.idle()
            texts += w.find<Button>(R.id.tms_btn_take_picture).text.toString()
            Thread.sleep(50)
        }
        assertTrue(texts.containsAll(listOf("Hold still 3", "Hold still 2", "Hold still 1")))
        assertEquals("Found", w.find<android.widget.TextView>(R.id.tms_txt_preview_title).text.toString())
        assertEquals("Save", w.find<Button>(R.id.tms_btn_next).text.toString())
        w.find<Button>(R.id.tms_btn_next).performClick()
        w.until { done != null }
        val out = w.done!!["multi"] as Map<*, *>
        // C3 is not among the correct ubcodes but is still recorded as seen, and validated is true
        // because B2 was seen.
        assertEquals(setOf("A1", "B2", "C3"), (out["seenUbcodes"] as Collection<*>).toSet())
        assertEquals(true, out["validated"])
        // The capture is saved to a file whose path is the picture value, and the test expects it
        // not to be empty.
        assertTrue(File(out["picture"] as String).length() > 0)
    }
}
