/*
 * Checks how OpenBleamScanResolver turns a scanned ubcode into covers. A paired bleam gives its
 * scenario cover and is cached, a cached older answer is delivered before the fresh one, and
 * unknown or failing bleams get fallback covers loaded from assets. The shared resolver has a
 * cache-then-fetch policy, falls back to the scenario, and saves unidentified scans; one check
 * repeats with a resolver given no policies. Services start without sign-in.
 */
package com.jalrilio.openbleam.services.scan

import android.app.Application
import com.jalrilio.mdk.tag.Bleam
import com.jalrilio.mdk.uv.Cover
import com.jalrilio.openbleam.services.await
import com.jalrilio.openbleam.services.common.data.model.Scan
import com.jalrilio.openbleam.services.common.exception.EmptyResultException
import com.jalrilio.openbleam.services.common.utils.AssetsUtils
import com.jalrilio.openbleam.services.startServices
import com.jalrilio.openbleam.services.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/** Scan resolution (scenario, local cache, covers) against the stand-in server (stubs/server/seed.json). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OpenBleamScanResolverTest {

    private val scans get() = OpenBleamScan.getInstance()
    private val resolver by lazy {
        OpenBleamScanResolver.Builder(RuntimeEnvironment.getApplication())
            .cachePolicy(OpenBleamScanResolver.CachePolicy.returnCacheDataAndFetch)
            .fallbackErrorPolicy(OpenBleamScanResolver.FallbackPolicy.returnFromScenario)
            .saveUnidentifiedScanInHistoric(true)
            .build()
    }

    @Before
    fun start() = startServices(signIn = false)

    @Test
    fun pairedBleamShowsItsScenarioCover_cachedFirstThenRefreshed() {
        val cover = resolve("UB-0001", 1).single()
        assertEquals("<div class=\"card\"><h1 data-bind=\"title\"></h1></div>", cover.htmlOfTemplate)
        assertEquals("{\"background\": \"#0a6\"}", cover.jsonOfDesign)
        assertEquals("{\"title\":\"thing.name\"}", cover.jsonOfBindings)
        // The scan is saved after the cover is delivered, so the test polls until exactly one
        // entry exists.
        waitFor { scans.getByUbcode("UB-0001").await().valueCount() == 1 }
        val cached = scans.getByUbcode("UB-0001").await().values().single()
        assertEquals("Pump 1", cached.thing.name)

        // an older cached answer is shown at once, then the scenario's replaces it
        scans.saveOrUpdate(Scan(cached.createdDate, cached.coverDesignUrl, cached.coverDesignMd5, cached.coverTemplateUrl,
            cached.coverTemplateMd5, "{}", "[]", cached.userId, cached.eventId, cached.bleam, cached.thing)).await()
        // Two covers arrive: the cached one first, then the scenario's.
        val covers = resolve("UB-0001", 2)
        assertEquals(listOf("{}", "{\"title\":\"thing.name\"}"), covers.map { it.jsonOfBindings })
    }

    @Test
    fun unpairedUnknownAndFailingBleams() {
        // a bleam with a scenario but no thing: its cover, and nothing kept
        assertEquals("{\"background\": \"#0a6\"}", resolve("UB-0002", 1).single().jsonOfDesign)
        // A bleam with no thing is not saved, so the lookup fails with EmptyResultException.
        scans.getByUbcode("UB-0002").await().assertError(EmptyResultException::class.java)
        // the same from a resolver given no policies
        val plain = OpenBleamScanResolver.Builder(RuntimeEnvironment.getApplication()).build()
        assertEquals("{\"background\": \"#0a6\"}", resolve("UB-0002", 1, plain).single().jsonOfDesign)

        val app = RuntimeEnvironment.getApplication()
        val fallback = AssetsUtils.loadAssetTextAsString(app, "cover-reference-fallbacks.html")
        // An unknown ubcode and UB-0003 both get the asset template and the not-recognized design.
        for (ubcode in listOf("UB-9999", "UB-0003")) {
            val cover = resolve(ubcode, 1).single()
            assertEquals(fallback, cover.htmlOfTemplate)
            assertEquals(AssetsUtils.loadAssetTextAsString(app, "design-not_recognized_error-en.json"), cover.jsonOfDesign)
        }

        // the server fails on this scenario (its design file is missing): the server-error cover, the scan kept unidentified
        val failed = resolve("UB-0666", 1).single()
        assertEquals(fallback, failed.htmlOfTemplate)
        assertEquals(AssetsUtils.loadAssetTextAsString(app, "design-server_error-en.json"), failed.jsonOfDesign)
        // Saving happens after delivery, so the test polls before checking that the scan is marked
        // wrong.
        waitFor { scans.getByUbcode("UB-0666").await().valueCount() == 1 }
        assertTrue(scans.getByUbcode("UB-0666").await().values().single().isWrongScan)
    }

    /** Resolves a ubcode as the scanner does (off the main thread) and waits for the expected number of covers. */
    private fun resolve(ubcode: String, count: Int, by: OpenBleamScanResolver = resolver): List<Cover> {
        val covers = CopyOnWriteArrayList<Cover>()
        // The resolve thread is joined, but covers can arrive later through the callback, hence
        // the wait on the count.
        Thread { by.resolve(Bleam(1, ubcode, DoubleArray(9), DoubleArray(9))) { covers.add(it) } }.apply { start(); join() }
        waitFor { covers.size >= count }
        // An extra pause, so any cover beyond the expected count can arrive and fail the equality
        // check.
        Thread.sleep(200)
        assertEquals(count, covers.size)
        return covers
    }
}
