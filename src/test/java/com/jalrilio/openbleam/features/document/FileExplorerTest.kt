/*
 * Drives the file-picking activity over a small folder tree made on Robolectric's external
 * storage: a folder with one file and one subfolder holding another file. Helpers read the
 * fragment now in the content frame and its adapter's item names, and tap a row by name. The test
 * goes into the subfolder, comes back through "..", then picks a file and confirms the dialog. It
 * then checks that the activity finishes with RESULT_OK and the file's absolute path in its
 * result.
 */
package com.jalrilio.openbleam.features.document

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.openbleam.features.core.R as CoreR
import com.jalrilio.openbleam.features.document.explorer.file.FileExplorerActivity
import com.jalrilio.openbleam.features.document.explorer.file.FileExplorerFragment
import com.jalrilio.openbleam.features.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Picking a local file to upload: browse folders, go back with "..", confirm the file. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileExplorerTest {

    @Test
    fun browseGoBackAndPickAFile() {
        // mkdirs creates both docs and docs/inner in one call, so the writes below have their
        // parent folders.
        val docs = File(Environment.getExternalStorageDirectory(), "docs").apply { File(this, "inner").mkdirs() }
        File(docs, "a.txt").writeText("a")
        File(docs, "inner/b.txt").writeText("b")
        val controller = Robolectric.buildActivity(FileExplorerActivity::class.java,
            Intent().putExtra("parentFolder", docs.path)).setup()
        val activity = controller.get()
        // Looked up again on every call because a folder change can put a new fragment in
        // contentFrame, and a reference kept from before a tap could still show the old listing.
        fun shown() = activity.supportFragmentManager.findFragmentById(R.id.contentFrame) as FileExplorerFragment
        fun names() = shown().adapter!!.listItems.map { it.name }
        fun tap(name: String) {
            shown().requireView().findViewById<RecyclerView>(CoreR.id.recyclerView_pagined_list).row(names().indexOf(name)).performClick()
            // The tap's fragment transaction is queued, and running it now lets the next shown()
            // see the new folder.
            activity.supportFragmentManager.executePendingTransactions()
        }
        assertEquals("..", names().first())
        // The test does not rely on the order in which the filesystem lists entries, so it
        // compares only the set after the leading "..".
        assertEquals(setOf("a.txt", "inner"), names().drop(1).toSet())

        tap("inner")
        assertEquals(listOf("..", "b.txt"), names())
        tap("..")
        // Back in docs the listing matches the first one, and sorted() removes any dependence on
        // order.
        assertEquals(listOf("..", "a.txt", "inner"), names().sorted())

        tap("a.txt")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The confirm button's work is posted to the main looper, and idling runs it before the
        // result is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(File(docs, "a.txt").absolutePath, shadowOf(activity).resultIntent.getStringExtra("FILE_PATH_PICKED"))
        assertTrue(activity.isFinishing)
    }
}
