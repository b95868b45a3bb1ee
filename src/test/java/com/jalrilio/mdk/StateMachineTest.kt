/*
 * Feeds frames of tags straight into the mono-tag and multi-tag state machines. It checks the
 * states they pass through and the calls they make on a recording cover view. attach initializes a
 * machine with a scanner view and the recorder, resets it, and returns a function that turns each
 * frame's codes into Bleams carrying the identity homography. The sleeps between empty frames let
 * the machines' time-based transitions fire, so the recorded sequences depend on those delays.
 */
package com.jalrilio.mdk

import android.app.Application
import android.os.Vibrator
import com.jalrilio.mdk.state.MonoTagStateMachine
import com.jalrilio.mdk.state.MultiTagStateMachine
import com.jalrilio.mdk.state.StateMachine
import com.jalrilio.mdk.tag.Bleam
import com.jalrilio.mdk.tag.Tag
import com.jalrilio.mdk.uv.Cover
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StateMachineTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Identity 3 × 3 homography in row-major order: indices 0, 4 and 8 satisfy it % 4 == 0 and are
     * 1.0, and the rest are 0.0.
     */
    private val h = DoubleArray(9) { if (it % 4 == 0) 1.0 else 0.0 }
    /**
     * The same matrix in the text form the recorder prints for a DoubleArray, so expected calls
     * can embed it.
     */
    private val hText = h.toList().toString()
    private val recorded = recordingCoverView()
    private val coverView = recorded.first
    private val calls = recorded.second

    /** Attaches the machine as JalrilioView does and returns a feeder of one frame's tags. */
    private fun attach(machine: StateMachine<*>): (Array<out String>) -> Unit {
        // init comes before reset, and the machine must also implement ImageProcessedListener or
        // the cast below fails.
        machine.init(JalrilioScannerView(app, null), coverView)
        machine.reset()
        val listener = machine as ImageProcessedListener
        // Each code becomes a Bleam with 0 as its first argument and h as both matrices.
        return { ubcodes -> listener.onImageProcessed(ubcodes.map { Bleam(0, it, h, h) as Tag }.toMutableList()) }
    }

    @Test
    fun monoTagMachineTracksSplashesAndResets() {
        // Vibration is enabled so that detecting the first bleam can be checked against the 100 ms
        // vibration below.
        JalrilioScanner.getInstance().enableVibration()
        val states = mutableListOf<MonoTagStateMachine.State?>()
        // The resolver answers each bleam with a Cover whose content is the code inside a
        // paragraph, and the second lambda records each new state.
        val machine = MonoTagStateMachine.with({ bleam, receiver -> receiver.process(Cover("<p>${bleam.ubcode}</p>", "{}", "[]", "{}")) }) { _, new -> states += new }
        val frame = attach(machine)
        frame(arrayOf())
        frame(arrayOf("UB1"))
        // The three calls are closeAll from the reset in attach, initCoverOnBleam, and
        // setCoverContent once the resolver has answered.
        waitFor { calls.size == 3 }
        assertEquals(100L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
        frame(arrayOf("UB1"))
        frame(arrayOf())
        // After the tag disappears, the state moves through STALL, then TRANSIT after 220 ms, then
        // SPLASH after a further 270 ms. The expected lists below record that sequence.
        Thread.sleep(220)
        frame(arrayOf())
        Thread.sleep(270)
        frame(arrayOf())
        // A reset returns the machine to INIT and calls closeAll again.
        machine.reset()
        assertEquals(listOf("INIT", "NOTHING", "TRACKING", "STALL", "TRANSIT", "SPLASH", "INIT"), states.map { it!!.name })
        assertEquals(listOf("closeAll", "initCoverOnBleam UB1 $hText", "setCoverContent UB1 <p>UB1</p> {} [] {}",
            "setCoverHomography UB1 $hText 100", "setCoverInSplash UB1 250", "setCoverInSplash UB1 0", "closeAll"), calls)
    }

    @Test
    fun multiTagMachineGivesEachBleamItsGreenOrRedCover() {
        val states = mutableListOf<MultiTagStateMachine.State?>()
        // Bleam A gets a green cover and any other code gets a red one.
        val machine = MultiTagStateMachine.with({ bleam, receiver -> receiver.process(Cover(if (bleam.ubcode == "A") "green" else "red", "{}", "{}", "{}")) }) { _, new -> states += new }
        val frame = attach(machine)
        frame(arrayOf())
        frame(arrayOf("A", "B"))
        // Only the count of setCoverContent calls is awaited and containsAll is used, so the order
        // of the two covers is not checked.
        waitFor { calls.count { it.startsWith("setCoverContent") } == 2 }
        assertTrue(calls.containsAll(listOf("setCoverContent A green {} {} {}", "setCoverContent B red {} {} {}")))
        frame(arrayOf("A"))
        Thread.sleep(220)
        frame(arrayOf("A"))
        // Once B has been absent past 220 ms, its cover is hidden while A's is kept.
        assertTrue("hideCover B" in calls && "hideCover A" !in calls)
        frame(arrayOf())
        Thread.sleep(220)
        frame(arrayOf())
        // With no tag left, the machine goes from TRACKING straight back to NOTHING.
        assertEquals(listOf("INIT", "NOTHING", "TRACKING", "NOTHING"), states.map { it!!.name })
        assertEquals("hideCover A", calls.last())
    }
}
