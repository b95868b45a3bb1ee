package com.jalrilio.openbleam.features.document

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.apollographql.apollo.api.Input
import com.jalrilio.openbleam.features.signedIn
import com.jalrilio.openbleam.features.core.R as CoreR
import com.jalrilio.openbleam.features.freshFileProviders
import com.jalrilio.openbleam.features.host
import com.jalrilio.openbleam.features.pdf
import com.jalrilio.openbleam.features.put
import com.jalrilio.openbleam.features.row
import com.jalrilio.openbleam.features.store
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.ResourceFilter
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.await
import com.jalrilio.openbleam.services.store.OpenBleamStore.BucketIds
import com.jalrilio.openbleam.services.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** A store file tapped in the explorer or linked by fusion://document: downloaded in a dialog, then opened. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DocumentDownloadTest {

    /**
     * Runs both before and after each test, so cached FileProvider roots pointing into another
     * test's application folders never leak in either direction.
     */
    @Before @After
    fun forgetFileProviderRoots() = freshFileProviders()

    /**
     * A getter, so it always returns the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun downloadOpenUpdateAndErrors() {
        signedIn()
        val store = store()
        // This one PDF plus the three text files below make the four rows the explorer waits for.
        store.put(BucketIds.documents, "/t10d/manual.pdf", pdf(1))
        listOf("notes.txt", "gone.txt", "secret.txt").forEach { store.put(BucketIds.documents, "/t10d/$it", it) }
        val from = host()
        // The path query is the URL-encoded "/t10d/". The handler starts the explorer from `from`,
        // and that intent is used to build the explorer activity.
        StoreActionHandler.get(from).execute(Uri.parse("fusion://folder?tenant=drarivex&path=%2Ft10d%2F"))
        val explorerController = Robolectric.buildActivity(DocumentExplorerActivity::class.java, shadowOf(from).nextStartedActivity).setup()
        val explorer = explorerController.get()
        val fragment = explorer.supportFragmentManager.findFragmentById(R.id.contentFrame) as DocumentExplorerFragment
        waitFor { fragment.adapter!!.itemCount == 4 }
        val list = explorer.findViewById<RecyclerView>(CoreR.id.recyclerView_pagined_list)
        // Showing the dialog fragment is a pending transaction, so it is executed before the
        // lookup by tag.
        fun tap(name: String): DocumentDownloadFragment {
            list.row(fragment.adapter!!.listItems.indexOfFirst { it.basename == name }).performClick()
            explorer.supportFragmentManager.executePendingTransactions()
            return explorer.supportFragmentManager.findFragmentByTag("document_download_fragment") as DocumentDownloadFragment
        }
        fun DocumentDownloadFragment.text(id: Int) = requireView().findViewById<TextView>(id)
        // the last state's text: the progress view is empty until the task's first state, then loading
        fun DocumentDownloadFragment.outcome() = text(R.id.textView_document_progress).also { t ->
            waitFor { t.text.isNotEmpty() && t.text != explorer.getString(R.string.document_download_dialog_progress_loading) } }.text
        // Polls until some activity is started, then consumes it, so each call returns the next
        // launch.
        fun opened() = shadowOf(explorer).run { waitFor { peekNextStartedActivity() != null }; nextStartedActivity }

        // a PDF: its progress, then the PDF viewer on the downloaded copy
        val dialog = tap("manual.pdf")
        val progress = dialog.text(R.id.textView_document_progress)
        assertEquals("manual.pdf", dialog.text(R.id.textView_document_name).text)
        val pdf = opened()
        // Once the download completes, the progress text reads "100 %".
        assertEquals("100 %", progress.text)
        assertEquals("documentpdf", pdf.data!!.host)
        // The intent carries no class. Resolving it through the package manager shows that the
        // documentpdf host maps to DocumentPdfActivity.
        assertEquals(DocumentPdfActivity::class.java.name, app.packageManager.resolveActivity(pdf, 0)!!.activityInfo.name)
        // The url query parameter is the local path of the downloaded copy, which holds the
        // one-page content uploaded above.
        assertEquals(pdf(1), File(pdf.data!!.getQueryParameter("url")!!).readText())

        // another file goes to the apps that take it, through the downloader's file provider
        tap("notes.txt")
        val notes = opened()
        // Non-PDF files are shared through the downloader's provider, whose authority is the
        // package name plus a fixed suffix.
        assertEquals("${app.packageName}.jalrilio_file_downloader_provider", notes.data!!.authority)
        assertEquals("notes.txt", app.contentResolver.openInputStream(notes.data!!)!!.reader().readText())

        // changed on the server: the cached copy opens at once and a notification tells of the new version
        Thread.sleep(1000) // a new version a second later: an HTTP date holds whole seconds
        store.put(BucketIds.documents, "/t10d/manual.pdf", pdf(2))
        tap("manual.pdf")
        assertEquals("documentpdf", opened().data!!.host)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The update check runs after the cached copy opens, so the test polls until exactly one
        // notification exists.
        waitFor { notifications.allNotifications.size == 1 }
        val notification = notifications.allNotifications.single()
        assertEquals(explorer.getString(R.string.document_download_update_notification_message, "manual.pdf"),
            notification.extras.getString("android.text"))
        // Tapping the notification opens the PDF viewer again.
        assertEquals("documentpdf", shadowOf(notification.contentIntent).savedIntents.single().data!!.host)
        val dismiss = shadowOf(notification.actions[0].actionIntent).savedIntent
        // Handling the dismiss action's intent in DocumentIntentService removes the notification.
        Robolectric.buildIntentService(DocumentIntentService::class.java, dismiss).create().handleIntent()
        assertTrue(notifications.allNotifications.isEmpty())

        // a file deleted meanwhile, then one that needs the signed-in user
        store.deleteResources(BucketIds.documents, ResourceFilter(name = Input.fromNullable("/t10d/gone.txt")), false).await()
        // The file was removed from the bucket after the list loaded, so its row still exists but
        // the download reports it as unavailable.
        assertEquals(explorer.getString(R.string.document_download_error_not_available),
            tap("gone.txt").outcome())
        // After sign-out, downloading the remaining file reports that it needs an authorized user.
        OpenBleamAuth.getInstance().signOut(false).await()
        assertEquals(explorer.getString(R.string.document_download_error_unauthorized),
            tap("secret.txt").outcome())
        // a rotation brings the open dialog back
        val restored = explorerController.recreate().get().supportFragmentManager.findFragmentByTag("document_download_fragment") as DocumentDownloadFragment
        // The recreated dialog shows the loading text.
        assertEquals(explorer.getString(R.string.document_download_dialog_progress_loading), restored.text(R.id.textView_document_progress).text)
    }

    @Test
    fun aDocumentLinkOpensTheDownloadDialog() {
        signedIn()
        // The name has no leading slash, unlike the other test's files.
        store().put(BucketIds.documents, "t10d/linked.pdf", pdf(3))
        val from = host()
        // execute returns true for a handled link. A document link shows the dialog on the calling
        // activity instead of starting one.
        assertTrue(StoreActionHandler.get(from).execute(Uri.parse("fusion://document/t10d/linked.pdf?tenant=drarivex")))
        // Runs the pending transaction so the dialog can be found by its tag.
        from.supportFragmentManager.executePendingTransactions()
        val dialog = from.supportFragmentManager.findFragmentByTag("document_download_fragment") as DocumentDownloadFragment
        assertEquals("linked.pdf", dialog.requireView().findViewById<TextView>(R.id.textView_document_name).text)
        // downloaded from the endpoint setting (scheme, host, port and path), then opened
        val pdf = shadowOf(from).run { waitFor { peekNextStartedActivity() != null }; nextStartedActivity }
        // The opened copy holds the three-page content uploaded above.
        assertEquals(pdf(3), File(pdf.data!!.getQueryParameter("url")!!).readText())
    }
}
