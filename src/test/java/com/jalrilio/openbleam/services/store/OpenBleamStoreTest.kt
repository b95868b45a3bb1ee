/*
 * Drives OpenBleamStore through listing, upload with progress, authenticated download by callback
 * and from cache, and folder deletion; a second test checks how file, bucket and image URLs are
 * built. @Before clears the singleton, so getInstance() builds a store after the services have
 * started. Listings go through the list helper, which returns up to 500 resources under a path,
 * sorted ascending.
 */
package com.jalrilio.openbleam.services.store

import android.app.Application
import android.app.NotificationManager
import com.apollographql.apollo.api.Input
import com.jalrilio.filedownloader.Callback
import com.jalrilio.filedownloader.FileDownloadError
import com.jalrilio.filedownloader.Result
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.Pagination
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.ResourceFilter
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.ResourceQuery
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.ResourceSort
import com.jalrilio.openbleam.graphql.mobile.openbleam.store.type.SortDirection
import com.jalrilio.openbleam.services.await
import com.jalrilio.openbleam.services.common.OpenBleamServices
import com.jalrilio.openbleam.services.startServices
import com.jalrilio.openbleam.services.store.OpenBleamStore.BucketIds
import com.jalrilio.openbleam.services.store.utils.StoreNotificationUtils
import com.jalrilio.openbleam.services.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.net.URI

/** The store service against the stand-in server (stubs/server/seed.json), signed in as Ada. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OpenBleamStoreTest {

    @Before
    fun start() {
        startServices(signIn = true)
        // Clearing INSTANCE makes the next getInstance() build a new store instead of returning
        // one from an earlier test.
        OpenBleamStore.INSTANCE = null
    }

    @Test
    fun listUploadDownloadAndDeleteDocuments() {
        val store = OpenBleamStore.getInstance()
        val app = RuntimeEnvironment.getApplication()
        // The store updates channel must exist, with the name "Downloads", once the store is
        // created.
        val channel = app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(StoreNotificationUtils.CHANNEL_STORE_UPDATES_ID)
        assertEquals("Downloads", channel.name)

        // An empty path lists the bucket root, with folders and resources reported separately.
        val root = list(store, "")
        assertEquals(listOf("manuals"), root.folders.map { it.basename })
        assertEquals(listOf("welcome.txt"), root.resources.map { it.name })

        // 100 000 characters, whose text is compared with both downloaded copies.
        val file = File(app.filesDir, "notes.txt").apply { writeText("x".repeat(100_000)) }
        // a name with a space and a "#" (as thing ids have) is listed like any other
        val upload = store.upload(BucketIds.documents, file, "manuals/notes #1.txt").await()
        upload.assertComplete()
        // The upload emits progress floats and then the href as its last value; the value just
        // before the href must be 100.
        assertEquals(100f, upload.values()[upload.valueCount() - 2])
        val href = upload.values().last() as String
        // The new resource is listed by its basename with the space and '#' kept, sorted among the
        // seeded files.
        assertEquals(listOf("notes #1.txt", "pump.pdf", "valve.pdf"), list(store, "manuals/").resources.map { it.basename })

        // the download carries the Bearer token (the document is not public) and lands in the cache
        var result: Result? = null
        // Only onFinish and onFailure act: the result is captured for the wait below, and a
        // failure throws from the callback.
        store.download(href, "notes.txt", object : Callback {
            override fun onFirstDownloadStart() {}
            override fun onUpdate(oldFile: File?) {}
            override fun onUpdateStart() {}
            override fun onProgressUpdate(size: Long, currentlyDownloaded: Long) {}
            override fun onFinish(r: Result) { result = r }
            override fun onFailure(error: FileDownloadError) = throw AssertionError(error)
        })
        waitFor { result != null }
        assertEquals(file.readText(), result!!.file.readText())
        // downloadFromCache returns the copy stored under the name passed to download.
        assertEquals(file.readText(), store.downloadFromCache("notes.txt").readText())

        // Deletes through an or-filter on the name "manuals/" with the last argument true;
        // afterwards the root lists no folders.
        store.deleteResources(BucketIds.documents, ResourceFilter(or = Input.fromNullable(listOf(ResourceFilter(name = Input.fromNullable("manuals/"))))), true)
            .await().assertValueCount(1)
        assertEquals(listOf<Any>(), list(store, "").folders)
    }

    @Test
    fun fileBucketAndImageUrls() {
        val store = OpenBleamStore.getInstance()
        val endpoint = OpenBleamServices.fetchServerEndpoint("drarivex")
        // Endpoint, "store/data", bucket and "name" joined with the file name.
        assertEquals("$endpoint/store/data/document/name/a.pdf", store.getFileUrl("document", "a.pdf"))
        assertEquals("$endpoint/store/data/asset-picture", store.getBucketUrl(BucketIds.assetPicture.bucketName))
        // A relative path goes under the workspace with its id percent-encoded; an absolute URL is
        // returned unchanged.
        assertEquals("$endpoint/store/data/document/name/workspace/nx%3Aws%231/img/a.png", store.getImageUrl("/img/a.png", URI("nx:ws#1")))
        assertEquals("https://cdn.example/a.png", store.getImageUrl("https://cdn.example/a.png", URI("nx:ws#1")))
    }

    /**
     * Page 0, size 500, the given path, an empty nameLike, and ascending order.
     */
    private fun list(store: OpenBleamStore, path: String) = store.getResources("drarivex", BucketIds.documents, ResourceQuery(
        Input.fromNullable(Pagination(Input.fromNullable(0), Input.fromNullable(500))), Input.fromNullable(path),
        Input.fromNullable(ResourceFilter(or = Input.fromNullable(listOf(ResourceFilter(nameLike = Input.fromNullable("")))))),
        Input.fromNullable(listOf(ResourceSort(Input.fromNullable(SortDirection.ASC))))
    )).await().values().single()
}
