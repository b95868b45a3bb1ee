package com.jalrilio.openbleam.features.document

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.openbleam.features.signedIn
import com.jalrilio.openbleam.features.core.R as CoreR
import com.jalrilio.openbleam.features.freshFileProviders
import com.jalrilio.openbleam.features.host
import com.jalrilio.openbleam.features.put
import com.jalrilio.openbleam.features.row
import com.jalrilio.openbleam.features.store
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.await
import com.jalrilio.openbleam.services.store.OpenBleamStore.BucketIds
import com.jalrilio.openbleam.services.waitFor
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The store explorer (DocumentExplorerActivity from fusion://folder links) against the stand-in server, signed in as Ada. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DocumentExplorerTest {

    /**
     * A getter, so it always returns the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Also run after each test, so this test's roots do not reach the next one.
     */
    @After
    fun forgetFileProviderRoots() = freshFileProviders()

    @Before
    fun start() {
        // Cleared before the first upload, so the downloader's provider starts with this test's
        // folders.
        freshFileProviders()
        signedIn()
        store().apply {
            put(BucketIds.documents, "/t10/pump-ten.pdf", "%PDF-1.4 pump")
            put(BucketIds.documents, "/t10/valve.txt", "valve")
            // The file at sub/inner.txt makes "sub" appear as a folder row in /t10/.
            put(BucketIds.documents, "/t10/sub/inner.txt", "inner")
        }
    }

    /**
     * The link handler only starts an activity, so its intent is taken from the shadow and used to
     * build the explorer.
     */
    private fun open(link: String): DocumentExplorerActivity {
        val from = host()
        StoreActionHandler.get(from).execute(Uri.parse(link))
        val intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(DocumentExplorerActivity::class.java, intent).setup().get()
    }

    /**
     * The explorer fragment in contentFrame, looked up again on each access.
     */
    private val DocumentExplorerActivity.explorer get() = supportFragmentManager.findFragmentById(R.id.contentFrame) as DocumentExplorerFragment

    /**
     * The catch assumes waitFor signals a timeout with IllegalStateException. It is rethrown as an
     * AssertionError naming the basenames actually listed, so a failure shows the real order.
     */
    private fun DocumentExplorerActivity.listed(vararg names: String) = try {
        waitFor { explorer.adapter!!.listItems.map { it.basename } == names.toList() }
    } catch (e: IllegalStateException) {
        throw AssertionError(explorer.adapter!!.listItems.map { it.basename }.toString())
    }

    /**
     * The query runs on the IME search action, not on each text change.
     */
    private fun DocumentExplorerActivity.search(text: String) = findViewById<EditText>(CoreR.id.editText_search).run {
        setText(text)
        onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun browseSearchAndOpenASubfolder() {
        val explorer = open("fusion://folder?tenant=drarivex&path=%2Ft10%2F")
        // The folder is listed before the files.
        explorer.listed("sub", "pump-ten.pdf", "valve.txt")

        explorer.search("pump-ten")
        explorer.listed("pump-ten.pdf")
        explorer.search("nothing-like-it")
        // No names: the query matches nothing, and the empty text below explains why.
        explorer.listed()
        assertEquals(explorer.getString(R.string.document_explorer_search_empty), explorer.findViewById<TextView>(CoreR.id.textView_empty_list).text)
        // An empty query brings back the full folder listing.
        explorer.search("")
        explorer.listed("sub", "pump-ten.pdf", "valve.txt")

        // a folder opens in a new explorer on the same bucket
        explorer.findViewById<RecyclerView>(CoreR.id.recyclerView_pagined_list).row(0).performClick()
        // Tapping the folder row starts a new explorer. Its link keeps the subfolder path and
        // passes the bucket along.
        val folder = shadowOf(explorer).nextStartedActivity
        assertEquals("/t10/sub/", folder.data!!.getQueryParameter("path"))
        assertEquals("#document", folder.data!!.getQueryParameter("bucket"))
        val sub = Robolectric.buildActivity(DocumentExplorerActivity::class.java, folder).setup().get()
        sub.listed("inner.txt")
    }

    /**
     * Uploads a picked document, a gallery image and a camera photo, each ending in an "uploaded!"
     * toast. Once signed out, the add button shows the unauthorized message instead of the
     * choices.
     */
    @Test
    fun uploadADocumentPhotoOrImage_signedInOnly() {
        val explorer = open("fusion://folder?tenant=drarivex&path=%2Ft10u%2F")
        explorer.listed()
        // Storage permissions are granted first, since the upload choices read and write files.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // Items 0, 1 and 2 are file, camera and gallery, expecting request codes 401, 403 and 402;
        // for example, choose(2) checks for 402. The dialog is dismissed so the next click's
        // dialog is the latest one.
        fun choose(item: Int): Intent {
            explorer.findViewById<android.view.View>(CoreR.id.fab).performClick()
            waitFor { ShadowDialog.getLatestDialog() is AlertDialog && ShadowDialog.getLatestDialog().isShowing }
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.run { performItemClick(null, item, item.toLong()) }
            return shadowOf(explorer).nextStartedActivityForResult.let { request ->
                ShadowDialog.getLatestDialog().dismiss()
                request.intent.also { assertEquals(listOf(401, 403, 402)[item], request.requestCode) }
            }
        }

        // a document picked in the file explorer
        assertEquals(FileExplorerActivityName, choose(0).component!!.className)
        val report = File(app.filesDir, "report.txt").apply { writeText("report") }
        // The file explorer's result carries the picked path in the FILE_PATH_PICKED extra.
        shadowOf(explorer).receiveResult(Intent(app, Class.forName(FileExplorerActivityName)), Activity.RESULT_OK,
            Intent().putExtra("FILE_PATH_PICKED", report.path))
        waitFor { ShadowToast.getTextOfLatestToast() == "report.txt uploaded!" }
        explorer.listed("report.txt")

        // an image from the gallery (the device's media provider answers its path)
        val photo = File(app.filesDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2)) }
        // Set before registering, because the provider answers every query with this path.
        Media.path = photo.path
        Robolectric.setupContentProvider(Media::class.java, "media")
        val gallery = choose(2)
        assertEquals(Intent.ACTION_PICK, gallery.action)
        // The provider ignores the URI's id and returns photo.png's path.
        shadowOf(explorer).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        waitFor { ShadowToast.getTextOfLatestToast() == "photo.png uploaded!" }
        // The new photo is listed before the earlier report.
        explorer.listed("photo.png", "report.txt")

        // a photo from the camera, written where the picker asked
        val camera = choose(1)
        // The camera intent carries the output URI chosen by the picker. The test writes the photo
        // there, as a camera would.
        val output = camera.getParcelableExtra<Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(output)!!.use { it.write(byteArrayOf(3, 4)) }
        // The camera returns no data intent, because the photo is already at the output URI.
        shadowOf(explorer).receiveResult(camera, Activity.RESULT_OK, null)
        // The toast names the file by the output URI's last path segment.
        waitFor { ShadowToast.getTextOfLatestToast() == "${output.lastPathSegment} uploaded!" }

        // signed out, the button explains instead
        OpenBleamAuth.getInstance().signOut(false).await()
        // After sign-out, the same button opens a dialog with the unauthorized message instead of
        // the upload choices.
        explorer.findViewById<android.view.View>(CoreR.id.fab).performClick()
        assertEquals(explorer.getString(CoreR.string.error_unauthorized_message),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun multiSelectDeleteInAThingsDocuments() {
        store().put(BucketIds.assetDocument, "/pump-1/a.txt", "a")
        store().put(BucketIds.assetDocument, "/pump-1/b.txt", "b")
        val activity = host()
        val fragment = AssetDocumentExplorerFragment.newInstance("drarivex", "pump-1")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        waitFor { fragment.adapter!!.listItems.map { it.basename } == listOf("a.txt", "b.txt") }

        val list = fragment.requireView().findViewById<RecyclerView>(CoreR.id.recyclerView_pagined_list)
        val row = list.row(0)
        // Touches the middle of the first row.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        // Holding the press for a second on the main looper, with the up event at 1000 ms, makes
        // it a long press, which selects the row.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1000, android.view.MotionEvent.ACTION_UP, x, y, 0))
        assertEquals(listOf("a.txt"), fragment.adapter!!.selectedListItems!!.map { it.basename })

        // Delete from the bottom bar asks for confirmation. The positive button confirms, and only
        // b.txt stays listed.
        fragment.requireView().findViewById<com.google.android.material.bottomappbar.BottomAppBar>(CoreR.id.bottom_app_bar)
            .menu.performIdentifierAction(CoreR.id.delete, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { fragment.adapter!!.listItems.map { it.basename } == listOf("b.txt") }
    }

    /** The device's media provider: every image is the file at path. */
    class Media : ContentProvider() {
        /**
         * Returns true, so the provider counts as loaded.
         */
        override fun onCreate() = true
        /**
         * A single-row cursor with a "_data" column holding path, the column read to turn a media
         * URI into a file path.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(path)) }
        /**
         * Opens the same file read-only for any URI.
         */
        override fun openFile(uri: Uri, mode: String) = android.os.ParcelFileDescriptor.open(File(path), android.os.ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "image/png"
        /**
         * Writes are not supported: nothing is inserted and no rows change.
         */
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * Shared by every query and openFile call, so tests set it before the provider is
             * used.
             */
            var path = ""
        }
    }

    companion object {
        /**
         * Compared as a class name and loaded with Class.forName to build the result intent.
         */
        const val FileExplorerActivityName = "com.jalrilio.openbleam.features.document.explorer.file.FileExplorerActivity"
    }
}
