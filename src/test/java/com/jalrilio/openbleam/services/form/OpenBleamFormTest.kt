/*
 * Exercises the form service against the server: resolving a template for a thing, submitting form
 * data with files, numbers, booleans and a device location, saving and removing a local draft, and
 * listing stored form data with its generated report. Each test starts the services signed in.
 * Results are then read back through the service or through raw GraphQL and authenticated
 * downloads, so the assertions check what the server stored and not only what the client returned.
 * Expected values depend on the seeded data.
 */
package com.jalrilio.openbleam.services.form

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.apollographql.apollo.api.Input
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.FormDataFilter
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.FormDataQuery
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.FormDataSort
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.SortDirection
import com.jalrilio.openbleam.services.await
import com.jalrilio.openbleam.services.common.OpenBleamServices
import com.jalrilio.openbleam.services.common.auth.TokenStorage
import com.jalrilio.openbleam.services.common.data.model.form.FormTemplate
import com.jalrilio.openbleam.services.common.data.model.form.component.EditableFormComponent
import com.jalrilio.openbleam.services.common.data.request.ComponentDataInput
import com.jalrilio.openbleam.services.common.exception.OpenBleamServicesException
import com.jalrilio.openbleam.services.location.OpenBleamLocation
import com.jalrilio.openbleam.services.startServices
import org.junit.Assert.assertArrayEquals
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
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import java.io.File
import java.net.URI

/** The forms of the forest service against the stand-in server (stubs/server, seed.json), signed in as Ada. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OpenBleamFormTest {

    private val form get() = OpenBleamForm.getInstance()

    /**
     * Runs before every test. The true argument signs in, which the resolved user name and the
     * token-carrying helpers below depend on.
     */
    @Before
    fun start() = startServices(true)

    @Test
    fun resolvesTheTemplateForTheThingAndUser() {
        // values().single() fails the test unless the call emitted exactly one template.
        val template = form.resolvedFormTemplate(null, INSPECTION, PUMP).await().values().single()

        assertEquals("Inspection", template.title["en"])
        // Editable components come back already filled from the signed-in user and the thing; the
        // value helper reads them by component name.
        assertEquals("Ada Lovelace", value(template, "inspector"))
        // The expected link holds the thing URI percent-encoded, so ':' and '#' in the id come
        // back escaped.
        assertEquals("https://example.test/things/nx%3Athing%3Adrarivex%23pump-1", value(template, "link"))
    }

    @Test
    fun submitsFilesValuesAndLocation_aServerErrorReachesTheCaller() {
        val app = RuntimeEnvironment.getApplication()
        // Permission must be granted before updates start, and the main looper idled after the
        // simulated fix, so that the listener receives latitude 48.85 before the form is
        // submitted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        OpenBleamLocation.getInstance(app).startLocationUpdates()
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.85; longitude = 2.35; time = System.currentTimeMillis() })
        shadowOf(Looper.getMainLooper()).idle()
        // Files with known bytes, so the uploaded copies can be downloaded later and compared byte
        // for byte.
        val photo = File(app.filesDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val signature = File(app.filesDir, "signature.png").apply { writeBytes(byteArrayOf(4, 5)) }

        // The third argument is true only for the two file entries, and those are the ones that
        // later hold downloadable hrefs.
        form.createFormData(null, INSPECTION, VALVE, listOf(
            ComponentDataInput("photos", listOf(photo.path), true),
            ComponentDataInput("signature", signature.path, true),
            ComponentDataInput("pressure", 2.5, false),
            ComponentDataInput("ok", true, false)
        )).await().assertValueCount(1)

        // Sorting by createdAt descending makes item 0 the submission just made, even if other
        // form data exists on the same thing.
        val stored = graphQl("{ formDatas(query: {filter: {thingId: \"$VALVE\"}, sort: [{createdAt: DESC}]}) " +
                "{ items { location { latitude longitude } data { name floatValue boolValue stringValue stringArrayValue } } } }")
            .getJSONObject("formDatas").getJSONArray("items").getJSONObject(0)
        assertEquals(48.85, stored.getJSONObject("location").getDouble("latitude"), 0.0)
        // Maps the data array by component name, so lookups do not depend on the order the server
        // returns entries.
        val data = stored.getJSONArray("data").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }.associateBy { it.getString("name") }
        assertEquals(2.5, data.getValue("pressure").getDouble("floatValue"), 0.0)
        assertTrue(data.getValue("ok").getBoolean("boolValue"))
        // File entries now hold server hrefs instead of local paths; downloading with the bearer
        // token returns the bytes written above.
        assertArrayEquals(byteArrayOf(1, 2, 3), download(data.getValue("photos").getJSONArray("stringArrayValue").getString(0)))
        assertArrayEquals(byteArrayOf(4, 5), download(data.getValue("signature").getString("stringValue")))

        // A template id that matches nothing surfaces as an OpenBleamServicesException whose
        // message mentions the missing template.
        form.createFormData(null, URI("nx:form-template:drarivex#none"), VALVE, listOf())
            .await().assertError { it is OpenBleamServicesException && it.message!!.contains("no form template") }
    }

    @Test
    fun draftIsStoredReadBackAndRemoved() {
        val template = FormTemplate(INSPECTION, mapOf("en" to "Inspection"), listOf())
        // The draft is found again below with only the template id and the thing URI, and 3.0 must
        // come back under its component name.
        form.storeFormTemplateAsDraft(template, PUMP, listOf(ComponentDataInput("pressure", 3.0, false))).await().assertValueCount(1)

        val draft = form.getFormTemplateDraft(INSPECTION, PUMP).await().values().single()
        assertEquals(3.0, draft.values["pressure"])

        // After removal the same lookup emits no value at all, and no error.
        form.removeFormTemplateDraft(draft).await().assertValueCount(1)
        form.getFormTemplateDraft(INSPECTION, PUMP).await().assertNoValues()
    }

    @Test
    fun listsEveryFormDataOfAThingNewestFirst_readsOneWithItsReport_listsTemplates() {
        // Filter by thing, newest first; Input.fromNullable wraps each optional GraphQL field so
        // that it is sent.
        val query = FormDataQuery(
            filter = Input.fromNullable(FormDataFilter(thingId = Input.fromNullable(PUMP))),
            sort = Input.fromNullable(listOf(FormDataSort(createdAt = Input.fromNullable(SortDirection.DESC))))
        )
        val page = form.getAllFormData(null, query).await().values().single()

        // A single page holds every form data of the pump, so hasNext is false.
        assertFalse(page.page!!.hasNext)
        // Exactly six names in descending creation order; a missing or extra visit fails.
        assertEquals(listOf("Visit 6", "Visit 5", "Visit 4", "Visit 3", "Visit 2", "Visit 1"), page.formData.map { it.advancedName })
        assertEquals("Ada", page.formData[0].userFirstName)

        // The third argument names the report. The returned link's file name is built from visit-6
        // and that report name.
        val formData = form.getFormData(null, page.formData[0].id, "report:jalrilio-form.pdf").await().values().single()
        assertEquals(INSPECTION, formData.formTemplate.id)
        assertTrue(formData.linkHref.endsWith("/drarivex/store/data/report/name/visit-6-jalrilio-form.pdf"))
        // PDFBox extracts the whole text: title, creation time, user name, then one "name: value"
        // line per field.
        assertEquals("Inspection\n2023-04-06T09:00:00.000Z\nAda Lovelace\ntitle: Visit 6\npressure: 6.5\n",
            Loader.loadPDF(download(formData.linkHref)).use { PDFTextStripper().getText(it) })
        assertEquals("Visit 6", formData.data.single { it.name == "title" }.stringValue)

        assertEquals(listOf("Audit"), form.getAllFormTemplates(null).await().values().single().map { it.name })
    }

    /**
     * single() fails on zero or several matches, so duplicate component names break the test.
     */
    private fun value(template: FormTemplate, name: String) =
        template.components.filterIsInstance<EditableFormComponent<*>>().single { it.name == name }.value

    /**
     * Posts a raw query to the forest GraphQL endpoint with the current token and returns only
     * "data"; a response without data makes getJSONObject throw.
     */
    private fun graphQl(query: String): JSONObject = OkHttpClient().newCall(
        Request.Builder().url(OpenBleamServices.fetchServerEndpoint("drarivex") + "/forest/graphql")
            .header("Authorization", "Bearer " + TokenStorage.accessToken())
            .post(JSONObject().put("query", query).toString().toRequestBody("application/json".toMediaType())).build()
    ).execute().use { JSONObject(it.body!!.string()).getJSONObject("data") }

    /**
     * Fetches any href with the bearer token; use closes the response once the bytes are read.
     */
    private fun download(href: String): ByteArray = OkHttpClient().newCall(
        Request.Builder().url(href).header("Authorization", "Bearer " + TokenStorage.accessToken()).build()
    ).execute().use { it.body!!.bytes() }

    /**
     * The submission test writes to VALVE, while the listing test reads PUMP and expects exactly
     * six visits there.
     */
    companion object {
        val INSPECTION = URI("nx:form-template:drarivex#inspection")
        val PUMP = URI("nx:thing:drarivex#pump-1")
        val VALVE = URI("nx:thing:drarivex#valve-1")
    }
}
