/*
 * Runs FileDownloader against a document served behind a Bearer token: a first download into the
 * cache, a revalidation that finds no change, a refused token, and an unreachable server. Each
 * test starts services signed in and initializes the downloader with the HEADER last-modified
 * strategy. download() attaches the token, records callbacks in an Events object and spins the
 * main looper until a result or an error arrives or ten seconds pass.
 */
package com.jalrilio.filedownloader

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.jalrilio.openbleam.features.put
import com.jalrilio.openbleam.services.common.auth.TokenStorage
import com.jalrilio.openbleam.services.startServices
import com.jalrilio.openbleam.services.store.OpenBleamStore
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetSocketAddress

/** The downloader on a document of the stand-in server (not public: Ada's Bearer token). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileDownloaderTest {
    /**
     * 13 bytes, so the first download's last progress event is 13/13 and the cached file is 13
     * bytes long.
     */
    private val body = "%PDF-1.4 pump".toByteArray()

    @Before
    fun start() {
        startServices(signIn = true)
        FileDownloader.initialize(RuntimeEnvironment.getApplication(), LastModifiedStrategy.HEADER, false)
    }

    /**
     * Records callbacks as strings in arrival order; progress is written as downloaded/size.
     */
    private class Events : Callback {
        val seen = mutableListOf<String>()
        var result: Result? = null
        var error: FileDownloadError? = null
        override fun onFirstDownloadStart() { seen += "first" }
        override fun onUpdate(oldFile: File) { seen += "update ${oldFile.length()}" }
        override fun onUpdateStart() { seen += "updateStart" }
        override fun onProgressUpdate(size: Long, currentlyDownloaded: Long) { seen += "$currentlyDownloaded/$size" }
        override fun onFinish(result: Result) { this.result = result }
        override fun onFailure(error: FileDownloadError) { this.error = error }
    }

    private fun download(url: String, token: String = TokenStorage.accessToken()!!): Events {
        val events = Events()
        val task = FileDownloader.downloadFile(url, "doc.pdf")
        task.addHeader("Authorization", "Bearer $token")
        task.execute(events)
        // Bounded wait: after ten seconds the loop stops and the Events come back with neither
        // field set, so the assertions fail instead of hanging.
        val end = System.currentTimeMillis() + 10_000
        while (events.result == null && events.error == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            // Callbacks posted to the main looper run only when it is idled, so each turn sleeps
            // for the worker and then drains the looper.
            shadowOf(Looper.getMainLooper()).idle()
        }
        return events
    }

    @Test
    fun downloadsIntoCacheThenRevalidates() {
        // a file put into the store just before: fetched twice in the same second, the second sees no change
        val app = RuntimeEnvironment.getApplication()
        // put returns the URL of the new object, which is what download fetches.
        val url = OpenBleamStore.getInstance().put(OpenBleamStore.BucketIds.documents, "manuals/fresh.pdf", String(body))
        val first = download(url)
        assertEquals("first", first.seen.first())
        assertEquals("13/13", first.seen.last())
        val file = first.result!!.file
        assertFalse(first.result!!.isUpdate)
        assertTrue(body.contentEquals(file.readBytes()))
        // getFile finds the cached file by the same name, doc.pdf, that was given to downloadFile.
        assertEquals(file, FileDownloader.getFile("doc.pdf"))
        com.jalrilio.openbleam.features.freshFileProviders()
        assertEquals("content://${app.packageName}.jalrilio_file_downloader_provider/jalrilio_file_downloader/jalrilio_file_downloader/doc.pdf",
            FileDownloaderFileProvider.getUriForFile(app, "${app.packageName}.jalrilio_file_downloader_provider", file).toString())

        // unchanged since: the server's 304
        val second = download(url)
        // The second run reports the old file's 13-byte length and an update start, with no
        // first-download or progress events.
        assertEquals(listOf("update 13", "updateStart"), second.seen)
        assertTrue(second.result!!.isUpdate)
        // isUpdate is true but hasChanged is false, and the file content stays the same.
        assertFalse(second.result!!.hasChanged())
        assertTrue(body.contentEquals(second.result!!.file.readBytes()))

        // The token "bad" is refused and reported as UNAUTHORIZED.
        assertEquals(FileDownloadError.UNAUTHORIZED, download(url, token = "bad").error)
    }

    @Test
    fun unreachableServer() {
        // Binding to port 0 takes a free port and stopping at once leaves it closed, so
        // connections to it are refused.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start(); stop(0) }
        val url = "http://127.0.0.1:${server.address.port}/doc.pdf"
        // The connection is refused while the device has a network: an unknown error.
        assertEquals(FileDownloadError.UNKNOWN, download(url).error)
        val app = RuntimeEnvironment.getApplication()
        // With no active network, the same refused URL reports NO_CONNECTION instead of UNKNOWN.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals(FileDownloadError.NO_CONNECTION, download(url).error)
    }
}
