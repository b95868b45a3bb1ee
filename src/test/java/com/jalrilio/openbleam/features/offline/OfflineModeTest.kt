/*
 * Drives the offline mode bottom sheet through a full round trip in one test. Going offline
 * downloads data and switches the button, icon and subtitle. Going back online with nothing
 * pending restores them. A thing paired offline then shows as a badge count and a journal entry,
 * and a server-side rename of the same thing makes the next sync stop with a conflict dialog and a
 * highlighted journal row. Every UI check polls the main looper because the button text changes
 * are animated, and a finally block renames the thing back for later tests.
 */
package com.jalrilio.openbleam.features.offline

import android.app.Application
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.openbleam.features.signedIn
import com.jalrilio.openbleam.features.core.R as CoreR
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.host
import com.jalrilio.openbleam.features.offline.journal.OfflineJournalFragment
import com.jalrilio.openbleam.features.offline.sync.OfflineImageButton
import com.jalrilio.openbleam.features.offline.sync.OfflineModeFragment
import com.jalrilio.openbleam.features.offline.sync.OfflineModePresenter
import com.jalrilio.openbleam.features.row
import com.jalrilio.openbleam.services.await
import com.jalrilio.openbleam.services.common.data.model.Thing
import com.jalrilio.openbleam.services.offline.OfflineStateOffline
import com.jalrilio.openbleam.services.offline.OfflineStateOnline
import com.jalrilio.openbleam.services.offline.OpenBleamOffline
import com.jalrilio.openbleam.services.offline.data.event.DomainEvent
import com.jalrilio.openbleam.services.offline.service.OpenBleamOfflineServices
import com.jalrilio.openbleam.services.offline.service.thing.OpenBleamOfflineThing
import com.jalrilio.openbleam.services.thing.OpenBleamThing
import com.jalrilio.openbleam.services.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.URI
import java.time.Duration
import java.util.UUID

/** The offline mode sheet and its journal, against the stand-in server, signed in as Ada. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OfflineModeTest {

    @Test
    fun goOfflineSyncBack_thenAConflictMarkedInTheJournal() {
        signedIn()
        // Clears the static offline database so no earlier run leaves pending events; the badge
        // value of 1 and the single journal item below depend on it.
        OpenBleamOfflineServices::class.java.getDeclaredField("sOfflineDatabase").apply { isAccessible = true }.set(null, null)
        val activity = host()
        val sheet = OfflineModeFragment.newInstance()
        // The presenter is started with the activity before the sheet is shown, so the state it
        // pushes reaches the views looked up below.
        OfflineModePresenter(sheet).start(activity)
        sheet.showDialog(activity.supportFragmentManager)
        // Runs the dialog's fragment transaction at once; without it the view would not exist yet
        // and requireView() would throw.
        activity.supportFragmentManager.executePendingTransactions()
        val view = sheet.requireView()
        val button = view.findViewById<Button>(R.id.buttonProgress)
        val icon = view.findViewById<OfflineImageButton>(R.id.offline_icon)
        // Returns the resource id the icon's drawable was created from, which tells the grey and
        // green cloud icons apart.
        fun icon() = shadowOf(icon.drawable).createdFromResId
        fun subtitle() = view.findViewById<TextView>(R.id.textView_offline_subtitle).text.toString()
        // the button's text changes are animated
        fun shows(text: Int) = waitFor {
            // Each poll advances the main looper by 50 ms so the text animation can progress;
            // waitFor retries until the text matches the expected string.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            button.text.toString() == activity.getString(text)
        }
        shows(R.string.offline_button_start)

        // start: downloaded with progress, then offline
        button.performClick()
        shows(R.string.offline_button_stop)
        assertTrue(OpenBleamOffline().state() is OfflineStateOffline)
        // Progress at 100 shows the download finished before the state became offline.
        assertEquals(100, view.findViewById<ProgressBar>(R.id.progress_bar).progress)
        assertTrue(subtitle().startsWith("Offline since"))
        assertEquals(R.drawable.ic_baseline_cloud_off_green_24, icon())

        // stop: nothing to send, back online
        button.performClick()
        shows(R.string.offline_button_start)
        assertTrue(OpenBleamOffline().state() is OfflineStateOnline)
        assertEquals(R.drawable.ic_baseline_cloud_off_grey_24, icon())

        // offline again, a thing paired offline: the badge counts it and the journal lists it
        button.performClick()
        shows(R.string.offline_button_stop)
        OpenBleamOfflineThing().pairThing(Thing(PUMP_2), "UB-0003").await().assertValueCount(1)
        // Publishes the mutation event the sheet reacts to, then idles the main looper so its
        // refresh runs before the badge is read.
        RxBus.publish(OnOfflineDataMutatedEvent())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, icon.badgeValue)
        val journal = sheet.childFragmentManager.fragments.single() as OfflineJournalFragment
        waitFor { journal.adapter!!.itemCount == 1 && view.findViewById<View>(R.id.card_journal).visibility == View.VISIBLE }
        assertEquals(DomainEvent.THING_PAIRED, journal.adapter!!.listItems.single().data.type)

        // the thing changed on the server meanwhile: the sync stops on a conflict, marked in the journal
        val name = "Pump " + UUID.randomUUID()
        // Renames the same thing on the server from its current name to a random one, so the
        // offline pairing and the server copy now differ when the sync runs.
        OpenBleamThing.getInstance().updateThingName(PUMP_2, "Pump 2", name).await().assertValueCount(1)
        // The finally block restores the name even when an assertion fails, keeping the thing as
        // later tests expect it.
        try {
            button.performClick()
            waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
            assertEquals(activity.getString(R.string.offline_error_conflict_message),
                ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
            // After the conflict the sheet stays offline, so the button still offers to stop.
            shows(R.string.offline_button_stop)
            val row = journal.requireView().findViewById<RecyclerView>(CoreR.id.recyclerView_pagined_list).row(0)
            // The as? cast yields null until the row background is a plain color, and waitFor
            // keeps polling until it equals the conflict color.
            waitFor { (row.background as? ColorDrawable)?.color == activity.getColor(R.color.journal_conflict_guilty) }
        } finally {
            OpenBleamThing.getInstance().updateThingName(PUMP_2, name, "Pump 2").await()
        }
    }

    companion object {
        /**
         * Thing id shared by the offline pairing and the server rename.
         */
        val PUMP_2 = URI("nx:thing:drarivex#pump-2")
    }
}
