/*
 * Covers reads and writes of OpenBleamThing against seeded things. Reads include fetching one
 * thing by id, filtered and sorted paging built from OpenBleamThingFilter, and shape listing
 * through the GraphQL query types. Writes pair and unpair a ubcode and change a thing's name,
 * unique id, metadata and image. The second test changes VALVE_1 step by step and reads it back at
 * the end, so its final assertions depend on each earlier call succeeding in order.
 */
package com.jalrilio.openbleam.services.thing

import android.app.Application
import android.util.Base64
import com.apollographql.apollo.api.Input
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.Pagination
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.SortDirection
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.ThingShapeFilter
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.ThingShapeQuery
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.ThingShapeSort
import com.jalrilio.openbleam.services.await
import com.jalrilio.openbleam.services.common.auth.TokenStorage
import com.jalrilio.openbleam.services.common.data.model.LabelI18NString
import com.jalrilio.openbleam.services.common.data.model.Thing
import com.jalrilio.openbleam.services.common.exception.BleamNotRecognizeException
import com.jalrilio.openbleam.services.common.exception.ResourceConflictException
import com.jalrilio.openbleam.services.startServices
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URI

/** The thing service against the stand-in server (stubs/server/seed.json), signed in as Ada. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OpenBleamThingTest {

    private val things get() = OpenBleamThing.getInstance()

    @Before
    fun start() = startServices(signIn = true)

    @Test
    fun readListAndShapes() {
        val pump = things.getThingById(PUMP_1, null).await().values().single()
        assertEquals("Pump 1", pump.name)
        assertEquals("SN-001", pump.uniqueId)
        assertEquals("serial", pump.uniqueIdAttributeKey)
        assertEquals(mapOf("color" to "red"), pump.metadataAttributes)
        // image_url is an absolute link built from the workspace-relative image path, with the
        // workspace id percent-encoded.
        assertTrue(pump.image_url, pump.image_url.endsWith("/drarivex/store/data/document/name/workspace/nx%3Aworkspace%3Adrarivex%23main/pumps/pump-1.png"))

        // serial numbers SN-00x in the main workspace, by name descending, two a page
        val filter = OpenBleamThingFilter(AND = listOf(OpenBleamThingFilter(workspaceId = MAIN), OpenBleamThingFilter(uniqueId_like = "sn-00")))
        // The lower-case "sn-00" still matches SN-001, so this like filter ignores case; the page
        // of 2 is sorted by name descending.
        val page = things.getThings(Pagination(Input.fromNullable(0), Input.fromNullable(2)), filter,
            listOf(OpenBleamThingSort(name = OpenBleamSortDirection.DESC))).await().values().single()
        assertEquals(listOf("Pump 2", "Pump 1"), page.things.map { it.name })
        // The total counts every match; both matches fit on the page, so hasNext is false.
        assertEquals(2L, page.page.total)
        assertFalse(page.page.hasNext)
        // ubcode_exists = false keeps things with no paired ubcode, combined with a metadata key
        // and value match.
        val unpaired = things.getThings(null, OpenBleamThingFilter(AND = listOf(OpenBleamThingFilter(ubcode_exists = false),
            OpenBleamThingFilter(metadata = OpenBleamMetadataFilter(key = "color", value = "blue")))), listOf()).await().values().single()
        assertEquals(listOf("Pump 2"), unpaired.things.map { it.name })

        // Filtered through an inner list of workspace filters and sorted by uniqueId descending,
        // which gives the externalId order checked below.
        val shapes = things.getShapes(ThingShapeQuery(
            Input.fromNullable(Pagination(Input.fromNullable(0), Input.fromNullable(50))),
            Input.fromNullable(ThingShapeFilter(Input.absent(), Input.fromNullable(listOf(ThingShapeFilter(workspace = Input.fromNullable(MAIN)))))),
            Input.fromNullable(listOf(ThingShapeSort(uniqueId = Input.fromNullable(SortDirection.DESC)))))).await().values().single()
        assertEquals(listOf("V-200", "P-100"), shapes.items.map { it.externalId })
        assertEquals(2L, shapes.page.total)
    }

    @Test
    fun pairEditAndUploadImage() {
        // Creates a thing from a shape, taking the shape's name, and pairs it with UB-0100 in the
        // same call.
        val created = things.createThingFromShapeAndPair(MAIN, URI("nx:thing-shape:drarivex#pump"), "UB-0100").await().values().single()
        assertEquals("Pump", created.name)
        assertEquals(listOf(created.id), paired("UB-0100").map { it.id })

        // Pairing VALVE_1 with the same ubcode moves it: the query then returns only VALVE_1.
        things.pair(Thing(VALVE_1), "UB-0100").await().assertValueCount(1)
        assertEquals(listOf(VALVE_1), paired("UB-0100").map { it.id })
        things.unpair(VALVE_1).await().assertValueCount(1)
        assertEquals(listOf<Thing>(), paired("UB-0100"))
        // An unknown ubcode fails with BleamNotRecognizeException.
        things.pair(Thing(VALVE_1), "UB-9999").await().assertError(BleamNotRecognizeException::class.java)

        things.updateThingName(VALVE_1, "name", "Valve A").await().assertValueCount(1)
        // SN-001 is already the pump's serial, so reusing it conflicts; SN-011 succeeds.
        things.updateThingUniqueId(VALVE_1, "serial", "SN-001").await().assertError(ResourceConflictException::class.java)
        things.updateThingUniqueId(VALVE_1, "serial", "SN-011").await().assertValueCount(1)
        // One label without a language and one with "en"; removing "note" leaves only "size", read
        // back as a plain string map.
        things.putMetadataAttributeValues(VALVE_1, "size", listOf(LabelI18NString("DN50"))).await().assertValueCount(1)
        things.putMetadataAttributeValues(VALVE_1, "note", listOf(LabelI18NString("en", "new"))).await().assertValueCount(1)
        things.removeMetadataAttributeValues(VALVE_1, "note").await().assertValueCount(1)

        // Seven known bytes, sent Base64-encoded and later compared byte for byte with the
        // download.
        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
        val upload = things.uploadThingImage(VALVE_1, Base64.encodeToString(png, Base64.DEFAULT)).await()
        upload.assertComplete()
        // Every emission but the last is a progress float; the last is the stored image's href.
        assertTrue(upload.values().dropLast(1).all { it is Float })
        val href = upload.values().last() as String
        // The href becomes the thing's image_url only after this update.
        things.updateThingImage(VALVE_1, "nx:image", href).await().assertValueCount(1)

        val valve = things.getThingById(VALVE_1, null).await().values().single()
        assertEquals("Valve A", valve.name)
        assertEquals("SN-011", valve.uniqueId)
        assertEquals(mapOf("size" to "DN50"), valve.metadataAttributes)
        assertEquals(href, valve.image_url)
        // The image download needs the bearer token.
        val image = OkHttpClient().newCall(Request.Builder().url(href).header("Authorization", "Bearer ${TokenStorage.accessToken()}").build()).execute()
        assertArrayEquals(png, image.body!!.bytes())
    }

    /**
     * Things paired with the ubcode in MAIN; the list is empty after unpair.
     */
    private fun paired(ubcode: String) = things.getOneThingByUbcodeQuery(MAIN, ubcode).await().values().single()

    private companion object {
        val MAIN = URI("nx:workspace:drarivex#main")
        val PUMP_1 = URI("nx:thing:drarivex#pump-1")
        val VALVE_1 = URI("nx:thing:drarivex#valve-1")
    }
}
