package com.jalrilio.openbleam.features.thing

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.image.FullScreenImageActivity
import com.jalrilio.openbleam.features.list.ListFilter
import com.jalrilio.openbleam.features.thing.detail.OnPairingSuccessEvent
import com.jalrilio.openbleam.features.thing.detail.ThingDetailActivity
import com.jalrilio.openbleam.features.thing.list.ThingListActivity
import com.jalrilio.openbleam.features.thing.list.filter.ThingAttributeFilter
import com.jalrilio.openbleam.features.thing.pair.OnUnpairSuccessEvent
import com.jalrilio.openbleam.features.thing.pair.UnpairActivity
import com.jalrilio.openbleam.features.thing.pair.UnpairBusinessMenuAction
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.await
import com.jalrilio.openbleam.services.common.event.ServiceRxBus
import com.jalrilio.openbleam.services.offline.OpenBleamOffline
import com.jalrilio.openbleam.services.offline.service.OpenBleamOfflineServices
import com.jalrilio.openbleam.services.scan.event.DeleteScanEvent
import com.jalrilio.openbleam.services.startServices
import com.jalrilio.openbleam.services.thing.OpenBleamThing
import com.jalrilio.openbleam.services.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.io.File
import java.time.Duration
import java.net.URI

/** Thing detail, its edition, pairing and unpairing, against the stand-in server (stubs/server/seed.json). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThingDetailTest {

    /**
     * This is a getter, so every use asks getInstance() again and picks up the instance that
     * startServices set up for the current test.
     */
    private val things get() = OpenBleamThing.getInstance()

    @Before
    fun start() {
        // Signing in finishes asynchronously, so the wait for a current user keeps the tests from
        // calling services before a session exists.
        startServices(signIn = true)
        waitFor { OpenBleamAuth.getInstance().currentUser != null }
        // online: no offline database of an earlier test
        OpenBleamOfflineServices::class.java.getDeclaredField("sOfflineDatabase").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun detailFromThingUriShowsThingAndNavigates() {
        // The id is passed through Uri.encode because it holds ':' and '#', and a raw '#' would
        // start the URI fragment and cut the query short. The module list leaves out the unique
        // id, which is why that layout is expected to be gone, and it marks only color as
        // navigable.
        val uri = Uri.parse("fusion://thing?tenant=drarivex&id=${Uri.encode(PUMP_1)}&modules=image,name,attributes&attributesNavigable=color")
        val host = Robolectric.buildActivity(ThingDetailActivity::class.java).get()
        // execute() returns true when the handler takes the URI. It starts the detail from host
        // rather than returning it, so the started intent is read from the host's shadow.
        assertTrue(ThingActionHandler[host].execute(uri))
        val detail = open(shadowOf(host).nextStartedActivity)

        assertEquals("Pump 1", detail.text(R.id.textView_thing_name))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.layout_uniqueId).visibility)
        // rows() gives key and value pairs, so this asserts that exactly one attribute is shown.
        assertEquals(listOf("color" to "red"), detail.rows())
        // the navigable attribute opens the things having it, the image opens full screen
        detail.row(0).performClick()
        // Clicking the navigable row starts the thing list with one attribute filter built from
        // that row's key and value, inside the thing's workspace MAIN.
        val list = shadowOf(detail).nextStartedActivity
        assertEquals(ThingListActivity::class.java.name, list.component!!.className)
        assertEquals(listOf<ListFilter>(ThingAttributeFilter("color", "red")), list.getParcelableArrayListExtra<ListFilter>("LIST_FILTERS"))
        assertEquals(MAIN.toString(), list.getStringExtra("workspaceId"))
        detail.findViewById<View>(R.id.imageView_thing_image).performClick()
        val image = shadowOf(detail).nextStartedActivity
        assertEquals(FullScreenImageActivity::class.java.name, image.component!!.className)
        // Only the end of the path is checked, so the assertion does not depend on the host part
        // of the image URL.
        assertTrue(image.getStringExtra("imageUrl")!!.endsWith("/pumps/pump-1.png"))

        // offline, the thing comes from the downloaded data, with no edit menu
        OpenBleamOffline().start().await().assertComplete()
        // The same thing is opened by its URI once the download has completed, and this time it is
        // read from the offline data.
        val offline = open(intent(URI(PUMP_1)))
        assertEquals("Pump 1" to "SN-001", offline.text(R.id.textView_thing_name) to offline.text(R.id.textView_thing_uniqueId))
        assertFalse(offline.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_edit).isVisible)
        // Offline mode is stopped again before the test ends.
        OpenBleamOffline().stop().await().assertComplete()
    }

    @Test
    fun editNameUniqueIdImageAndAttributes_onlyWithThePrivilege() {
        // A new valve is made in MAIN so the edits do not change seeded things. values().single()
        // expects exactly one emission from the call.
        val id = things.createThingFromShapeAndPair(MAIN, VALVE_SHAPE, null).await().values().single().id
        val detail = open(intent(id))
        val toolbar = detail.findViewById<Toolbar>(R.id.toolbar)
        assertTrue(toolbar.menu.findItem(R.id.action_edit).isVisible)
        toolbar.menu.performIdentifierAction(R.id.action_edit, 0)

        // name, typed
        detail.findViewById<View>(R.id.imageButton_edit_name).performClick()
        edit(R.id.radioButton_value, R.id.editText_value to "Valve X")
        waitFor { detail.text(R.id.textView_thing_name) == "Valve X" }
        // unique id: one another thing of the workspace has is refused, a new one is taken
        detail.findViewById<View>(R.id.imageButton_edit_uniqueId).performClick()
        // SN-002 is refused as a conflict. The edit dialog is kept so it can be filled in again
        // after the error dialog opens on top of it.
        val uniqueIdDialog = edit(R.id.radioButton_value, R.id.editText_value to "SN-002")
        // The latest dialog only changes from the edit dialog to the error dialog once the server
        // has answered.
        waitFor { ShadowDialog.getLatestDialog() != uniqueIdDialog }
        assertEquals(detail.getString(R.string.thing_uniqueId_edition_conflict_error), latestDialog().text(android.R.id.message))
        uniqueIdDialog.findViewById<EditText>(R.id.editText_value)!!.setText("T-1")
        uniqueIdDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { detail.text(R.id.textView_thing_uniqueId) == "T-1" }
        // image from a URL, then from a picked photo (uploaded to the store)
        detail.findViewById<View>(R.id.imageButton_edit_image).performClick()
        // Only the stored image_url is checked here, not whether that address serves an image.
        edit(R.id.radioButton_url, R.id.editText_url to "http://127.0.0.1:1/valve.png")
        waitFor { thing(id).image_url == "http://127.0.0.1:1/valve.png" }
        detail.findViewById<View>(R.id.imageButton_edit_image).performClick()
        // With confirm = false, the picker button is clicked but the dialog stays open, because
        // the photo has to come back from the picker before the image can be confirmed.
        val imageDialog = edit(R.id.radioButton_picker, R.id.button_image_picker to null, confirm = false)
        // Clicking the chooser item at index 1 starts an activity for a result. That result is
        // given below with a file URI.
        latestDialog().listView.performItemClick(null, 1, 1)
        val pick = shadowOf(detail).nextStartedActivityForResult
        // A 4 by 4 PNG written to the cache directory stands as the picked photo. A file URI lets
        // it be read without registering a content provider.
        val photo = File(detail.cacheDir, "photo.png").apply {
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        imageDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The image URL changes to a /store/data/ path only after the upload has gone through, so
        // this wait covers both the upload and the save.
        waitFor { thing(id).image_url.contains("/store/data/") }
        // full screen, the stored image is asked with the token
        val full = Robolectric.buildActivity(FullScreenImageActivity::class.java, Intent().putExtra("imageUrl", thing(id).image_url)).setup().get()
        // A drawable appears only once the stored image has been fetched and decoded.
        waitFor { full.findViewById<ImageView>(R.id.imageView_full_screen).drawable != null }

        // attributes: the first one added, renamed with a new value, deleted
        detail.findViewById<View>(R.id.button_attribute_addition).performClick()
        // option is null, so no radio button is clicked, and both the key field and the value
        // field are typed.
        edit(null, R.id.editText_key to "size", R.id.editText_value to "DN50")
        waitFor { detail.rows() == listOf("size" to "DN50") }
        toolbar.menu.performIdentifierAction(R.id.action_edit, 0)
        detail.row(0).findViewById<View>(R.id.imageButton_edit).performClick()
        edit(null, R.id.editText_key to "dn", R.id.editText_value to "80")
        waitFor { detail.rows() == listOf("dn" to "80") }
        detail.row(0).findViewById<View>(R.id.imageButton_remove).performClick()
        // Removing an attribute asks for confirmation in a dialog, and the positive button accepts
        // it.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { detail.rows().isEmpty() }
        val edited = thing(id)
        assertEquals("Valve X" to "T-1", edited.name to edited.uniqueId)
        // After the last attribute is deleted, the thing holds an empty map; a null map would fail
        // this check.
        assertEquals(mapOf<String, String>(), edited.metadataAttributes)

        // without MANAGE_WS_THINGS in the thing's workspace, no edit menu
        val readOnly = open(intent(things.createThingFromShapeAndPair(LAB, VALVE_SHAPE, null).await().values().single().id))
        assertFalse(readOnly.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_edit).isVisible)
    }

    @Test
    fun pairFromDetail_unpairFromTheScannerAction() {
        // A new LAB thing is opened with a ubcode extra, and the snackbar action offers to pair it
        // with that code.
        val id = things.createThingFromShapeAndPair(LAB, VALVE_SHAPE, null).await().values().single().id
        // The listener subscribes before the screen opens, so it cannot miss the pairing event.
        val paired = RxBus.listen(OnPairingSuccessEvent::class.java).test()
        val detail = open(intent(id).putExtra("ubcode", UBCODE))
        detail.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        waitFor { detail.isFinishing }
        assertEquals(listOf(OnPairingSuccessEvent(UBCODE)), paired.values())
        // The ubcode query emits one list, which must now hold exactly the new thing.
        assertEquals(listOf(id), things.getOneThingByUbcodeQuery(LAB, UBCODE).await().values().single().map { it.id })

        val unpaired = ServiceRxBus.listen(OnUnpairSuccessEvent::class.java).test()
        val deleted = ServiceRxBus.listen(DeleteScanEvent::class.java).test()
        // The menu action's listener is invoked directly with a null view. It starts
        // UnpairActivity, which is then built from that started intent.
        UnpairBusinessMenuAction.get(detail, thing(id), UBCODE).onClickListener.onClick(null)
        val activity = Robolectric.buildActivity(UnpairActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }
        assertEquals(listOf(OnUnpairSuccessEvent(UBCODE)), unpaired.values())
        // Unpairing also emits a DeleteScanEvent that carries the thing's id.
        assertEquals(id, deleted.values().single().thingId)
        // Once the thing is unpaired, the ubcode query's single emission is an empty list.
        assertEquals(0, things.getOneThingByUbcodeQuery(LAB, UBCODE).await().values().single().size)
    }

    @Test
    fun leavingBeforeTheThingArrives_nothingReachesTheClosedScreen() {
        val errors = mutableListOf<Throwable>()
        val handler = RxJavaPlugins.getErrorHandler()
        // RxJava sends errors it can no longer deliver to the global handler. Collecting them here
        // shows whether the answer meant for the destroyed screen failed somewhere.
        RxJavaPlugins.setErrorHandler { errors += it }
        val io = TestScheduler()
        // With io on a TestScheduler, the lookup the screen starts stays queued and only runs at
        // triggerActions, after the screen has already been destroyed.
        RxJavaPlugins.setIoSchedulerHandler { io }
        Robolectric.buildActivity(ThingDetailActivity::class.java, intent(URI(PUMP_1))).setup().pause().stop().destroy()
        // The io handler is reset before the queued work is triggered, so the lookup below runs on
        // the normal io scheduler.
        RxJavaPlugins.setIoSchedulerHandler(null)
        io.triggerActions()
        // a later lookup of the same thing: the first one has answered by then
        thing(URI(PUMP_1))
        // Idling the main looper runs any main-thread delivery left over from the first lookup, so
        // it reaches the screen before the check.
        shadowOf(Looper.getMainLooper()).idle()
        // The original handler is put back before the assertion, so a failing check does not leave
        // the collecting handler installed.
        RxJavaPlugins.setErrorHandler(handler)
        assertEquals(listOf<Throwable>(), errors)
    }

    @Test
    fun imageFromAColumn_withoutAttributesTheDialogStaysOpen() {
        val detail = open(intent(URI(VALVE_1)))
        detail.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_edit, 0)
        detail.findViewById<View>(R.id.imageButton_edit_image).performClick()
        assertTrue(edit(R.id.radioButton_column).isShowing)
    }

    /**
     * A throwaway Activity serves as the Context for the explicit intent. tenant and id are the
     * extras the tests open the screen with.
     */
    private fun intent(id: URI) = Intent(Robolectric.buildActivity(Activity::class.java).get(), ThingDetailActivity::class.java)
        .putExtra("tenant", "drarivex").putExtra("id", id.toString())

    /** Opens the detail; the thing is fetched once the first frame has made the toolbar's menu, as on a device. */
    private fun open(intent: Intent): ThingDetailActivity {
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        val detail = Robolectric.buildActivity(ThingDetailActivity::class.java, intent).setup().get()
        // 100 ms of main looper time lets the first frame build the toolbar's menu while the fetch
        // is still queued on io.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        RxJavaPlugins.setIoSchedulerHandler(null)
        // triggerActions runs the held io work on the calling test thread.
        io.triggerActions()
        // The success layout becomes visible only after the thing has loaded. The idle that
        // follows runs whatever that posted to the main thread.
        waitFor { detail.findViewById<View>(R.id.layout_thing_success).visibility == View.VISIBLE }
        shadowOf(Looper.getMainLooper()).idle()
        return detail
    }

    /**
     * single() throws unless the lookup emitted exactly one value.
     */
    private fun thing(id: URI) = things.getThingById(id, null).await().values().single()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Without a real frame nothing lays out the RecyclerView, so it is measured and laid out in a
     * 1000 by 1000 box to bind its rows. getChildAt returns null for a position that has no child.
     */
    private fun Activity.row(position: Int): View =
        findViewById<RecyclerView>(R.id.recyclerView_thing_attributes).also { it.measure(0, 0); it.layout(0, 0, 1000, 1000) }.getChildAt(position)

    private fun Activity.rows(): List<Pair<String, String>> {
        val list = findViewById<RecyclerView>(R.id.recyclerView_thing_attributes)
        // A hidden list counts as having no attributes, so the wait for an empty list can succeed
        // without reading rows.
        if (list.visibility != View.VISIBLE) return listOf()
        // The count comes from the adapter's itemCount, and each row is read through row(), which
        // lays the list out first.
        return (0 until list.adapter!!.itemCount).map { row(it).let { r -> r.findViewById<TextView>(R.id.textView_attribute_key).text.toString() to r.findViewById<TextView>(R.id.textView_attribute_value).text.toString() } }
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** In the latest dialog: clicks the option, fills (or clicks, for no text) the fields, confirms. */
    private fun edit(option: Int?, vararg fields: Pair<Int, String?>, confirm: Boolean = true): AlertDialog {
        val dialog = latestDialog()
        option?.let { dialog.findViewById<View>(it)!!.performClick() }
        // A null text means the field is clicked, so it may be a button. Any field given text must
        // be an EditText, or the cast throws.
        for ((field, text) in fields) dialog.findViewById<View>(field)!!.let { if (text == null) it.performClick() else (it as EditText).setText(text) }
        if (confirm) dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return dialog
    }

    /**
     * The tests edit things in MAIN with the edit menu shown and expect no edit menu in LAB.
     */
    private companion object {
        const val PUMP_1 = "nx:thing:drarivex#pump-1"
        const val VALVE_1 = "nx:thing:drarivex#valve-1"
        const val UBCODE = "UB-0101"
        val MAIN = URI("nx:workspace:drarivex#main")
        val LAB = URI("nx:workspace:drarivex#lab")
        val VALVE_SHAPE = URI("nx:thing-shape:drarivex#valve")
    }
}
