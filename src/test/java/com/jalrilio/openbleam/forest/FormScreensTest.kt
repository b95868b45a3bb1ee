/*
 * Robolectric tests open the form screens through FormActionHandler links, fill them in and submit
 * them. They check the results on screen and also through direct GraphQL and file requests made
 * with the stored access token. Each screen is built from the intent that handled() collects from
 * a bare host activity. The private helpers find component views by name inside components_layout,
 * along with their edit texts, dialog messages and activity results. Before each test the services
 * are started and two static singletons are reset by reflection. Work that finishes off the main
 * thread is awaited with waitFor, and the main looper is idled by hand so that posted UI work
 * runs.
 */
package com.jalrilio.openbleam.forest

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.github.barteksc.pdfviewer.PDFView
import com.github.gcacace.signaturepad.views.SignaturePad
import com.jalrilio.openbleam.features.document.DocumentPdfActivity
import com.jalrilio.openbleam.features.document.R as DocumentR
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.store
import com.jalrilio.openbleam.features.image.ImageUtils
import com.jalrilio.openbleam.forest.components.BaseComponentView
import com.jalrilio.openbleam.forest.components.editable.DatePickerComponentView
import com.jalrilio.openbleam.forest.components.editable.InputTextComponentView
import com.jalrilio.openbleam.forest.components.utils.labelLocalized
import com.jalrilio.openbleam.forest.data.FormDataPreviewActivity
import com.jalrilio.openbleam.forest.template.FormTemplateActivity
import com.jalrilio.openbleam.forest.template.OnFormDataCreatedEvent
import com.jalrilio.openbleam.services.await
import com.jalrilio.openbleam.services.common.OpenBleamServices
import com.jalrilio.openbleam.services.common.auth.TokenStorage
import com.jalrilio.openbleam.services.common.data.request.ComponentDataInput
import com.jalrilio.openbleam.services.form.OpenBleamForm
import com.jalrilio.openbleam.services.location.OpenBleamLocation
import com.jalrilio.openbleam.services.offline.service.OpenBleamOfflineServices
import com.jalrilio.openbleam.services.startServices
import com.jalrilio.openbleam.services.waitFor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URI
import java.util.Locale
import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.TimeZone

/** The form screens (fusion://form, fusion://formdatapreview) against the stand-in server, signed in as Ada. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FormScreensTest {

    /**
     * The Robolectric application. It supplies permissions, system services, the cache dir and the
     * content resolver.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Starts the services, then sets OpenBleamOfflineServices.sOfflineDatabase and
     * OpenBleamLocation.INSTANCE to null. Each pair names a class and one of its static fields, so
     * no test reuses the offline database or location instance of an earlier test.
     */
    @Before
    fun start() {
        startServices(true)
        for (holder in listOf(OpenBleamOfflineServices::class.java to "sOfflineDatabase", OpenBleamLocation::class.java to "INSTANCE")) {
            holder.first.getDeclaredField(holder.second).apply { isAccessible = true }.set(null, null)
        }
    }

    /**
     * The test walks the Audit form in stages. An empty submit is refused, then an invalid email
     * and an out-of-range count. Every component is then filled in and sent, and the stored form
     * data is read back over GraphQL.
     */
    @Test
    fun fillsEveryComponent_refusesEmptyAndInvalid_sendsFilesAndLocation() {
        // Both location permissions are granted before updates start. The simulated GPS fix then
        // becomes the location stored with the form, which is why latitude 45.76 is checked at the
        // end.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        OpenBleamLocation.getInstance(app).startLocationUpdates()
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.76; longitude = 4.84; time = System.currentTimeMillis() })
        // The test observer counts OnFormDataCreatedEvent emissions from this point on; exactly
        // one is expected after the send.
        val created = RxBus.listen(OnFormDataCreatedEvent::class.java).test()
        val form = openForm()
        assertEquals("Audit", form.title)
        // The component classes are listed in layout order with the ComponentView suffix stripped,
        // so InputTextComponentView reads as "InputText".
        assertEquals(listOf("Text", "Divider", "InputText", "InputText", "InputNumeric", "DatePicker", "Checkbox", "SelectPicker",
            "Signature", "ImagePicker", "Barcode", "Image"), components(form).map { it.javaClass.simpleName.removeSuffix("ComponentView") })

        // An empty submit names the mandatory email field in its dialog message.
        form.findViewById<View>(R.id.submit_button).performClick()
        assertEquals("The field \"Email *\" is mandatory.", message())
        edit(form, "email").setText("ada")
        edit(form, "count").setText("9")
        // The count field accepts 1.0 to 5.0, so typing 9 sets an inline error on the edit text
        // before any submit.
        assertEquals("The value must be between 1.0 and 5.0.", edit(form, "count").error)
        form.findViewById<View>(R.id.submit_button).performClick()
        // The email is no longer empty, so the dialog now reports its format instead of the
        // mandatory rule.
        assertEquals("Invalid email address (Email *)", message())

        edit(form, "email").setText("ada@drarivex.test")
        edit(form, "count").setText("3")
        // The date button opens a date picker fragment, and after onDateSet a time picker follows.
        // Each is looked up by its own tag.
        component(form, "visit").findViewById<View>(R.id.component_datepicker_button).performClick()
        idle()
        (form.supportFragmentManager.findFragmentByTag("datePicker") as DatePickerComponentView.DatePickerFragment).onDateSet(DatePicker(form), 2024, 0, 15)
        idle()
        (form.supportFragmentManager.findFragmentByTag("timePicker") as DatePickerComponentView.TimePickerFragment).onTimeSet(TimePicker(form), 10, 30)
        // The button shows day/month/year without zero padding, followed by 24-hour time:
        // 15/1/2024 10:30.
        assertEquals("15/1/2024 10:30", component(form, "visit").findViewById<TextView>(R.id.component_datepicker_button).text)
        component(form, "done").findViewById<SwitchCompat>(R.id.component_checkbox_switch).isChecked = true
        component(form, "state").findViewById<View>(R.id.component_selectlist_textView_selection).performClick()
        // Item 1 is the second option. It is shown as "Bad" and stored as "bad".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("Bad", component(form, "state").findViewById<TextView>(R.id.component_selectlist_textView_selection).text)
        // A blank 8x8 bitmap is enough for the pad to report a signature.
        component(form, "signature").findViewById<SignaturePad>(R.id.component_signature_pad).signatureBitmap =
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        com.jalrilio.openbleam.features.freshFileProviders()
        // The gallery pick is simulated by returning a file URI that holds three known bytes.
        // These bytes are compared with the upload later.
        val photo = File(app.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(7, 8, 9)) }
        component(form, "photos").findViewById<View>(R.id.component_imagepicker_gallery_button).performClick()
        answer(form, Intent().setData(Uri.fromFile(photo)))
        component(form, "photos").findViewById<View>(R.id.component_imagepicker_camera_button).performClick()
        // The camera intent carries an EXTRA_OUTPUT URI. The test writes two bytes there itself
        // and then answers with an empty OK result.
        val shot = shadowOf(form).peekNextStartedActivityForResult().intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(shot)!!.use { it.write(byteArrayOf(5, 6)) }
        answer(form, Intent())
        // two images is the most this picker takes
        assertFalse(component(form, "photos").findViewById<View>(R.id.component_imagepicker_gallery_button).isEnabled)
        // The scanner's answer arrives in the EXTRA_BARCODE_DETECTED extra and ends up in the
        // barcode edit text.
        component(form, "serial").findViewById<View>(R.id.component_barcode_button).performClick()
        answer(form, Intent().putExtra("EXTRA_BARCODE_DETECTED", "SN-42"))
        assertEquals("SN-42", edit(form, "serial").text.toString())

        // Submit first asks for confirmation, and the positive button starts the send.
        form.findViewById<View>(R.id.submit_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The send completes off the main thread, so the test polls until the result dialog shows
        // the sent message.
        waitFor { ShadowDialog.getLatestDialog().let { it is AlertDialog && it.isShowing && message() == "The form has been sent." } }
        // Exactly one creation event must have been published since the observer was made.
        assertEquals(1, created.valueCount())

        // Sorting by createdAt DESC puts the report just sent at item 0.
        val stored = graphQl("{ formDatas(query: {filter: {thingId: \"$THING\"}, sort: [{createdAt: DESC}]}) " +
            "{ items { location { latitude } data { name stringValue floatValue boolValue stringArrayValue } } } }")
            .getJSONObject("formDatas").getJSONArray("items").getJSONObject(0)
        // A delta of 0.0 requires the latitude to come back exactly.
        assertEquals(45.76, stored.getJSONObject("location").getDouble("latitude"), 0.0)
        // The data entries are keyed by component name; if a name repeated, associateBy would keep
        // the last entry.
        val data = stored.getJSONArray("data").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }.associateBy { it.getString("name") }
        assertEquals("ada@drarivex.test", data.getValue("email").getString("stringValue"))
        assertEquals(3.0, data.getValue("count").getDouble("floatValue"), 0.0)
        // The picked local time, 15 January 2024 10:30, is stored in UTC, and only the first 16
        // characters (yyyy-MM-ddTHH:mm) are compared. In a UTC+1 default zone, for example, the
        // expected text is 2024-01-15T09:30.
        assertEquals(SimpleDateFormat("yyyy-MM-dd'T'HH:mm").apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(GregorianCalendar(2024, 0, 15, 10, 30).time), data.getValue("visit").getString("stringValue").take(16))
        assertTrue(data.getValue("done").getBoolean("boolValue"))
        assertEquals("bad", data.getValue("state").getString("stringValue"))
        assertEquals("SN-42", data.getValue("serial").getString("stringValue"))
        val photos = data.getValue("photos").getJSONArray("stringArrayValue")
        // Photos are stored as links. Downloading them must return the gallery bytes 7,8,9 and
        // then the camera bytes 5,6, in the order they were picked.
        assertEquals(listOf(listOf<Byte>(7, 8, 9), listOf<Byte>(5, 6)), (0 until photos.length()).map { download(photos.getString(it)).toList() })
        // The signature is stored as its own downloadable file, and only its non-emptiness is
        // checked.
        assertTrue(download(data.getValue("signature").getString("stringValue")).isNotEmpty())

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // After the neutral button on the result dialog, idling lets the screen finish.
        idle()
        assertTrue(form.isFinishing)
    }

    /**
     * A draft saved when leaving with back is restored on the next open. Reset clears it, and a
     * successful send leaves no draft for this template and thing.
     */
    @Test
    fun draftSavedOnQuitIsRestored_resetClearsIt_sendingRemovesIt() {
        var form = openForm()
        edit(form, "title").setText("Half done")
        edit(form, "count").setText("2")
        edit(form, "email").setText("ada@")
        // Back opens a dialog, and its neutral button tries to save the draft.
        form.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        // an invalid value is refused, not a crash
        assertEquals("Invalid email address (Email *)", message())
        // The invalid email keeps the screen open instead of closing it.
        assertFalse(form.isFinishing)
        edit(form, "email").setText("ada@drarivex.test")
        form.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // The save completes asynchronously, and the wait ends when the activity is finishing.
        waitFor { form.isFinishing }
        assertEquals("The draft has been saved.", ShadowToast.getTextOfLatestToast())

        form = openForm()
        assertEquals("Half done", edit(form, "title").text.toString())
        // The count is restored as a float, so the "2" that was typed comes back as "2.0".
        assertEquals("2.0", edit(form, "count").text.toString())
        // Reset asks for confirmation before it clears the fields.
        form.findViewById<View>(R.id.reset_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("", edit(form, "title").text.toString())
        assertEquals("The form has been reset.", ShadowToast.getTextOfLatestToast())

        edit(form, "email").setText("ada@drarivex.test")
        form.findViewById<View>(R.id.submit_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { message() == "The form has been sent." }
        // Once the form is sent, the draft lookup for AUDIT on THING must emit nothing.
        waitFor { OpenBleamForm.getInstance().getFormTemplateDraft(AUDIT, THING).test().valueCount() == 0 }
    }

    /**
     * Opens a stored report read-only and downloads its PDF through a documentpdf link. It then
     * creates a signed report and checks that its signature image is loaded.
     */
    @Test
    fun previewShowsSubmittedValuesReadOnly_downloadOpensTheReport() {
        val preview = Robolectric.buildActivity(FormDataPreviewActivity::class.java, handled("fusion://formdatapreview?tenant=drarivex" +
            "&id=${Uri.encode("nx:form-data:drarivex#visit-6")}&targetFileName=Jalrilio_Visit_6&reportName=${Uri.encode("report:jalrilio-form.pdf")}")).setup().get()
        // The wait ends once all 8 components of visit-6 are laid out, so the form data has
        // loaded.
        waitFor { components(preview).size == 8 }
        assertEquals("Visit 6", edit(preview, "title").text.toString())
        assertEquals("6.5", edit(preview, "pressure").text.toString())
        // Preview fields are disabled, so they cannot be edited.
        assertFalse(edit(preview, "title").isEnabled)

        // Download starts an activity through a documentpdf link. Its url joins the form data's
        // local id visit-6 with the report name after "report:", giving visit-6-jalrilio-form.pdf.
        shadowOf(preview).clickMenuItem(R.id.action_download)
        val pdf = shadowOf(preview).nextStartedActivity.data!!
        assertEquals("documentpdf", pdf.host)
        assertTrue(pdf.getQueryParameter("url")!!.endsWith("/drarivex/store/data/report/name/visit-6-jalrilio-form.pdf"))
        // targetFileName is passed on as the prefix query parameter.
        assertEquals("Jalrilio_Visit_6", pdf.getQueryParameter("prefix"))
        store()
        // The captured link is replayed into DocumentPdfActivity. A page count of 1 shows the
        // downloaded PDF was parsed.
        val report = Robolectric.buildActivity(DocumentPdfActivity::class.java, Intent(preview, DocumentPdfActivity::class.java).setData(pdf)).setup().get()
        waitFor { report.findViewById<PDFView>(DocumentR.id.pdfView).pageCount == 1 }

        // a signed report: its signature, a file of the store, is asked with the token and shown
        val signature = ImageUtils.bitmapToFile(app, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).path!!
        // The third argument is true for the signature, whose value is the local file path from
        // bitmapToFile, and false for the email.
        OpenBleamForm.getInstance().createFormData("drarivex", AUDIT, THING, listOf(ComponentDataInput("email", "ada@drarivex.test", false),
            ComponentDataInput("signature", signature, true))).await().assertValueCount(1)
        // The id of the new report is read back as the newest form data for the thing.
        val id = graphQl("{ formDatas(query: {filter: {thingId: \"$THING\"}, sort: [{createdAt: DESC}]}) { items { id } } }")
            .getJSONObject("formDatas").getJSONArray("items").getJSONObject(0).getString("id")
        val signed = Robolectric.buildActivity(FormDataPreviewActivity::class.java, handled("fusion://formdatapreview?tenant=drarivex" +
            "&id=${Uri.encode(id)}&targetFileName=Signed&reportName=${Uri.encode("report:jalrilio-form.pdf")}")).setup().get()
        // The signature component appears only after the form data has loaded.
        waitFor { components(signed).any { it.name == "signature" } }
        val image = component(signed, "signature").findViewById<ImageView>(R.id.imageView_signature)
        // The shadow gives -1 for a drawable not created from a resource, so the image was set
        // from loaded content.
        waitFor { image.drawable?.let { shadowOf(it).createdFromResId } == -1 }
    }

    /**
     * A form data id that does not exist (#none) shows a dialog and makes download do nothing.
     * Without targetFileName, the prefix of the link is empty.
     */
    @Test
    fun previewDownloadWaitsForTheLoad_andGoesWithoutTargetFileName() {
        val missing = Robolectric.buildActivity(FormDataPreviewActivity::class.java, handled("fusion://formdatapreview?tenant=drarivex" +
            "&id=${Uri.encode("nx:form-data:drarivex#none")}&reportName=${Uri.encode("report:jalrilio-form.pdf")}")).setup().get()
        // The dialog shows that the failed load is over before the menu is tried.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        shadowOf(missing).clickMenuItem(R.id.action_download)
        // No activity is started: download does nothing when no form data was loaded.
        assertEquals(null, shadowOf(missing).nextStartedActivity)

        val preview = Robolectric.buildActivity(FormDataPreviewActivity::class.java, handled("fusion://formdatapreview?tenant=drarivex" +
            "&id=${Uri.encode("nx:form-data:drarivex#visit-6")}&reportName=${Uri.encode("report:jalrilio-form.pdf")}")).setup().get()
        waitFor { components(preview).size == 8 }
        shadowOf(preview).clickMenuItem(R.id.action_download)
        // A missing targetFileName yields an empty prefix, not an absent one.
        assertEquals("", shadowOf(preview).nextStartedActivity.data!!.getQueryParameter("prefix"))
    }

    /**
     * A read-only date component keeps the ISO value set on it. A date picker that was open during
     * recreate() can still deliver onDateSet.
     */
    @Test
    fun readOnlyDateKeepsItsValue_pickerReopenedAfterRotationDoesNotCrash() {
        val controller = Robolectric.buildActivity(FormTemplateActivity::class.java,
            handled("fusion://form?id=${Uri.encode(AUDIT.toString())}&thingId=${Uri.encode(THING.toString())}&tenant=drarivex")).setup()
        waitFor { controller.get().findViewById<View>(R.id.main_layout).visibility == View.VISIBLE }
        // The component is built directly, not from the template: it is of DATE type, read-only,
        // and given an ISO timestamp.
        val due = DatePickerComponentView(controller.get()).apply { datePickerType = "DATE"; isReadOnly = true; value = "2024-01-15T10:30:00.000Z" }
        controller.get().findViewById<LinearLayout>(R.id.components_layout).addView(due)
        // value returns the same string that was set on it.
        assertEquals("2024-01-15T10:30:00.000Z", due.value)

        component(controller.get(), "visit").findViewById<View>(R.id.component_datepicker_button).performClick()
        idle()
        // recreate() rebuilds the activity. The picker fragment is still found under its tag and
        // is answered on the new instance.
        val form = controller.recreate().get()
        (form.supportFragmentManager.findFragmentByTag("datePicker") as DatePickerComponentView.DatePickerFragment).onDateSet(DatePicker(form), 2024, 0, 15)
        // The check passes if onDateSet on the restored fragment does not throw and the form stays
        // open.
        assertFalse(form.isFinishing)
    }

    /**
     * labelLocalized prefers the default locale's language, then English, then an empty string,
     * whatever the order of the map.
     */
    @Test
    fun labelInTheDeviceLanguageBeforeEnglish_anEmptyOptionalEmailIsValid() {
        // The default locale is restored in finally, so later tests do not run in German or
        // French.
        val default = Locale.getDefault()
        try {
            Locale.setDefault(Locale.GERMAN)
            assertEquals("Pumpe", linkedMapOf("en" to "Pump", "de" to "Pumpe").labelLocalized())
            assertEquals("Pumpe", linkedMapOf("de" to "Pumpe", "en" to "Pump").labelLocalized())
            Locale.setDefault(Locale.FRENCH)
            // French is not in the map, so English is chosen.
            assertEquals("Pump", linkedMapOf("de" to "Pumpe", "en" to "Pump").labelLocalized())
            // With no labels at all, the result is an empty string.
            assertEquals("", emptyMap<String, String>().labelLocalized())
        } finally {
            Locale.setDefault(default)
        }
        // An EMAIL input with no value passes, because null means no error. Only a value such as
        // "ada" is refused.
        val email = InputTextComponentView(app).apply { inputTextType = "EMAIL" }
        assertEquals(null, email.checkDataValidation())
        email.value = "ada"
        assertEquals("Invalid email address", email.checkDataValidation())
    }

    private fun handled(uri: String): Intent {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        assertTrue(FormActionHandler.get(host).execute(Uri.parse(uri)))
        return shadowOf(host).nextStartedActivity
    }

    /**
     * Opens the AUDIT form on THING and returns only once main_layout is visible, which the tests
     * treat as the template being loaded.
     */
    private fun openForm(): FormTemplateActivity =
        Robolectric.buildActivity(FormTemplateActivity::class.java,
            handled("fusion://form?id=${Uri.encode(AUDIT.toString())}&thingId=${Uri.encode(THING.toString())}&tenant=drarivex"))
            .setup().get().also { form -> waitFor { form.findViewById<View>(R.id.main_layout).visibility == View.VISIBLE } }

    /**
     * Returns the direct children of components_layout that are component views, in layout order,
     * and skips any other children.
     */
    private fun components(activity: Activity) = activity.findViewById<LinearLayout>(R.id.components_layout).let { layout ->
        (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<BaseComponentView>()
    }

    /**
     * single() fails if no component has the name, or if more than one does.
     */
    private fun component(activity: Activity, name: String) = components(activity).single { it.name == name }

    /**
     * Text inputs and barcode inputs use different edit text ids, and whichever is found first is
     * returned.
     */
    private fun edit(activity: Activity, name: String): EditText = component(activity, name).let {
        it.findViewById(R.id.component_inputtext_editText) ?: it.findViewById(R.id.component_barcode_editText)
    }

    /**
     * Answers the pending startActivityForResult with RESULT_OK and the given data, then idles so
     * the screen handles the result.
     */
    private fun answer(activity: Activity, data: Intent) {
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
        idle()
    }

    /**
     * Returns the message text of the latest dialog. The cast fails if that dialog is not an
     * AlertDialog.
     */
    private fun message() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    /**
     * Posts the query to the tenant's /forest/graphql endpoint with the current bearer token and
     * returns its data object. execute() blocks, and use closes the response.
     */
    private fun graphQl(query: String): JSONObject = OkHttpClient().newCall(
        Request.Builder().url(OpenBleamServices.fetchServerEndpoint("drarivex") + "/forest/graphql")
            .header("Authorization", "Bearer " + TokenStorage.accessToken())
            .post(JSONObject().put("query", query).toString().toRequestBody("application/json".toMediaType())).build()
    ).execute().use { JSONObject(it.body!!.string()).getJSONObject("data") }

    /**
     * Downloads a link with the same bearer token and returns the body bytes.
     */
    private fun download(href: String): ByteArray = OkHttpClient().newCall(
        Request.Builder().url(href).header("Authorization", "Bearer " + TokenStorage.accessToken()).build()
    ).execute().use { it.body!!.bytes() }

    /**
     * These are the same ids as in FormListsTest: the audit template and the pump-2 thing.
     */
    companion object {
        val AUDIT = URI("nx:form-template:drarivex#audit")
        val THING = URI("nx:thing:drarivex#pump-2")
    }
}
