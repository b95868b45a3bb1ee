package com.jalrilio.openbleam.features.dory

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import com.google.gson.JsonParser
import com.jalrilio.openbleam.features.signedIn
import com.jalrilio.openbleam.features.dory.server.DoryServer
import com.jalrilio.openbleam.services.await
import com.jalrilio.openbleam.services.common.data.request.ComponentDataInput
import com.jalrilio.openbleam.services.common.utils.NotificationUtils
import com.jalrilio.openbleam.services.offline.OpenBleamOffline
import com.jalrilio.openbleam.services.offline.service.OpenBleamOfflineServices
import com.jalrilio.openbleam.services.offline.service.form.OpenBleamOfflineForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URI
import java.net.URL

/** Dory, the local HTTP server over the offline database, switched on and off from its screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DoryTest {

    @Test
    fun serverAnswersFormDataAndFilesFromTheOfflineDatabase() {
        signedIn()
        // Sets the static sOfflineDatabase to null through reflection before the start below, so
        // the start does not find a value left in that static by an earlier test in the same JVM.
        OpenBleamOfflineServices::class.java.getDeclaredField("sOfflineDatabase").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        OpenBleamOffline().start().await().assertComplete()
        // These three bytes are what the file endpoint must return at the end of the test.
        val photo = File(app.filesDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The photos input carries the file path, and its stored value is read back later as a
        // "cid:" reference. single() asserts that exactly one record came back.
        val created = OpenBleamOfflineForm().createFormData(INSPECTION, PUMP, listOf(
            ComponentDataInput("photos", listOf(photo.path), true), ComponentDataInput("title", "Dory visit", false)
        )).await().values().single()

        // Binding port 0 lets the OS pick a free port, and closing the socket frees it again. The
        // preference is stored as port + 1, so the later change to port proves the server takes
        // the value set on the screen.
        val port = ServerSocket(0).use { it.localPort }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("pref_key_pref_http_server_port", "${port + 1}").putString("pref_key_pref_http_server_api_key", "secret").apply()
        // Binds the server to the loopback address that the requests below use.
        DoryServer.host = "127.0.0.1"
        val activity = Robolectric.buildActivity(DoryActivity::class.java, Intent(app, DoryActivity::class.java)).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.dory_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as DoryFragment
        val switch = fragment.findPreference<SwitchPreferenceCompat>("pref_key_pref_http_server")!!
        val portPref = fragment.findPreference<EditTextPreference>("pref_key_pref_http_server_port")!!
        // Before any change, the summary shows the stored preference.
        assertEquals("${port + 1}", portPref.summary)
        // the port changed on the screen is the one the server and its notification take
        portPref.callChangeListener("$port")

        switch.performClick()
        assertTrue(DoryServer.isStarted)
        // The summary reads hostname:port with the port from the change listener. For example, if
        // the OS picked 40000, the stored 40001 must not appear.
        assertEquals(activity.getString(R.string.settings_data_transfer_http_on_summary, "${DoryServer.hostname}:$port"), switch.summary)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // "android.text" is the notification's content-text extra, and it must end with the same
        // port.
        assertTrue(notifications.getNotification(NotificationUtils.ID).extras.getString("android.text")!!.endsWith(":$port"))

        val base = "http://127.0.0.1:$port/api/v1/form-data"
        val now = System.currentTimeMillis()
        // A window of one minute on either side of now includes the record just created. utc
        // writes both bounds as ISO-8601 UTC with milliseconds.
        val all = JsonParser.parseString(get("$base?start_submission_date=${utc(now - 60_000)}&end_submission_date=${utc(now + 60_000)}", "secret").second).asJsonArray
        // The record is matched by its id, and single() fails unless exactly one entry has it.
        val mine = all.map { it.asJsonObject }.single { it["id"].asString == created.id.toString() }
        assertEquals(PUMP.toString(), mine["thingId"].asString)
        assertEquals("Dory visit", mine["data"].asJsonArray.map { it.asJsonObject }.single { it["name"].asString == "title" }["stringValue"].asString)
        // A start bound one minute in the future matches nothing, and the body is then an empty
        // JSON array.
        assertEquals("[]", get("$base?start_submission_date=${utc(now + 60_000)}", "secret").second)
        // With fields=id,thingId each object holds only those two keys, so checking the first one
        // is enough.
        val fields = JsonParser.parseString(get("$base?fields=id,thingId", "secret").second).asJsonArray.first().asJsonObject
        assertEquals(setOf("id", "thingId"), fields.keySet())
        // The stored photo value is a one-element array whose string starts with "cid:". The
        // prefix is dropped to build the file URL.
        val cid = mine["data"].asJsonArray.map { it.asJsonObject }.single { it["name"].asString == "photos" }["stringArrayValue"].asJsonArray.single().asString
        // get() decodes the body as ISO-8859-1, which maps each byte to one char, so the bytes 1,
        // 2, 3 come back as exactly these three characters.
        assertEquals("\u0001\u0002\u0003", get("$base/file/${cid.removePrefix("cid:")}", "secret").second)

        // errors: a bad date, an unknown field, a wrong key; without a key the server is open
        assertEquals(600, JsonParser.parseString(get("$base?start_submission_date=yesterday", "secret").let { assertEquals(400, it.first); it.second }).asJsonObject["code"].asInt)
        // An unknown field name gives code 601 in the JSON error body, while the bad date above
        // gives 600 with HTTP 400.
        assertEquals(601, JsonParser.parseString(get("$base?fields=colour", "secret").second).asJsonObject["code"].asInt)
        // This uses a raw connection rather than get() because the check also reads the
        // WWW-Authenticate header of the 401 response.
        val refused = URL(base).openConnection() as HttpURLConnection
        refused.setRequestProperty("Authorization", "Bearer wrong")
        assertEquals(401, refused.responseCode)
        assertEquals("Bearer", refused.getHeaderField("WWW-Authenticate"))
        // Clearing the key through the preference's change listener turns key checking off, so a
        // request with no Authorization header gets 200.
        fragment.findPreference<EditTextPreference>("pref_key_pref_http_server_api_key")!!.callChangeListener("")
        assertEquals(200, get(base, null).first)

        switch.performClick()
        assertTrue(!DoryServer.isStarted)
        assertNull(notifications.getNotification(NotificationUtils.ID))
        // Once stopped, the port refuses connections, so reading the response code throws
        // ConnectException.
        assertTrue(runCatching { get(base, null) }.exceptionOrNull() is ConnectException)
    }

    /**
     * Returns the status code and the body. It reads errorStream for statuses of 400 and above,
     * because HttpURLConnection's inputStream throws for those. An Authorization header is sent
     * only when key is not null.
     */
    private fun get(url: String, key: String?): Pair<Int, String> {
        val connection = URL(url).openConnection() as HttpURLConnection
        key?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return connection.responseCode to String(stream.readBytes(), Charsets.ISO_8859_1)
    }

    /**
     * The zone is set to UTC so the literal 'Z' suffix is true. Each call builds a new formatter,
     * so no SimpleDateFormat instance is shared.
     */
    private fun utc(time: Long) = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply {
        timeZone = java.util.TimeZone.getTimeZone("UTC")
    }.format(java.util.Date(time))

    /**
     * Thing and form-template URIs for the created record. The thingId check compares against
     * PUMP's string form.
     */
    companion object {
        val PUMP = URI("nx:thing:drarivex#pump-1")
        val INSPECTION = URI("nx:form-template:drarivex#inspection")
    }
}
