/*
 * Exercises the scan history screen end to end. The first test has the scan resolver save two
 * scans into the history, then opens the fragment and checks the count title, name filtering, the
 * splash event, the full-screen tag image, sharing, single deletion, and delete-all down to the
 * empty layout. The second test binds the list adapter directly to check that a view holder reused
 * for a scan without an image opens nothing. File provider roots are cleared before and after each
 * test.
 */
package com.jalrilio.openbleam.features.scan_historic

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.mdk.tag.Bleam
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.event.ShowSplashEvent
import com.jalrilio.openbleam.features.freshFileProviders
import com.jalrilio.openbleam.features.host
import com.jalrilio.openbleam.features.row
import com.jalrilio.openbleam.services.common.data.model.Scan
import com.jalrilio.openbleam.services.await
import com.jalrilio.openbleam.services.scan.OpenBleamScan
import com.jalrilio.openbleam.services.scan.OpenBleamScanResolver
import com.jalrilio.openbleam.services.startServices
import com.jalrilio.openbleam.services.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date

/** The scan history (ScanHistoricFragment) over the scans the resolver kept from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScanHistoricTest {

    /**
     * Runs both before and after each test so file provider roots registered by one test are not
     * seen by the next.
     */
    @Before @After
    fun forgetFileProviderRoots() = freshFileProviders()

    @Test
    fun listFilterOpenShareAndDelete() {
        startServices(signIn = false)
        // Saving unidentified scans in the history, with the cache-then-fetch and scenario
        // fallback policies, lets both codes below end up in the history even if the server does
        // not identify one of them.
        val resolver = OpenBleamScanResolver.Builder(RuntimeEnvironment.getApplication())
            .cachePolicy(OpenBleamScanResolver.CachePolicy.returnCacheDataAndFetch)
            .fallbackErrorPolicy(OpenBleamScanResolver.FallbackPolicy.returnFromScenario).saveUnidentifiedScanInHistoric(true).build()
        for (ubcode in listOf("UB-0001", "UB-0666")) {
            // Each resolution runs on its own thread and is joined. waitFor then polls until the
            // scan for that code is stored, since the check reads the history asynchronously.
            Thread { resolver.resolve(Bleam(1, ubcode, DoubleArray(9), DoubleArray(9))) {} }.apply { start(); join() }
            waitFor { OpenBleamScan.getInstance().getByUbcode(ubcode).await().valueCount() == 1 }
        }
        OpenBleamScan.getInstance().getByUbcode("UB-0001").await().values().single().let {
            // Gives the scan an image URL so its tag image can be opened; the started intent's
            // extra is later compared against this same string.
            it.bleam.imageHref = "http://127.0.0.1:9/tag.png"
            OpenBleamScan.getInstance().saveOrUpdate(it).await()
        }

        val activity = host()
        val fragment = ScanHistoricFragment()
        // The presenter is created before the fragment is added and its reference is dropped, so
        // any link to the fragment is made in its constructor.
        ScanHistoricPresenter(fragment)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()
        val list = view.findViewById<RecyclerView>(R.id.recyclerView_scan_historic)
        waitFor { list.adapter!!.itemCount == 2 }
        assertEquals(activity.getString(R.string.scan_historic_title, 2), view.findViewById<TextView>(R.id.textView_title).text)
        fun holder(i: Int) = list.row(i).let { list.getChildViewHolder(it) as ScanHistoricListAdapter.ViewHolder }
        fun name(i: Int) = holder(i).textViewTitle.text.toString()
        // The rows can come in either order, so the pump's index is found by name; singleOrNull
        // gives null when no row or both rows match, and the error then lists both names.
        val pump = (0..1).singleOrNull { name(it) == "Pump 1" } ?: throw AssertionError((0..1).map { name(it) }.toString())

        // filtered by thing name
        view.findViewById<View>(R.id.imageButton_filter).performClick()
        view.findViewById<EditText>(R.id.editText_filter).run {
            assertEquals(View.VISIBLE, visibility)
            // Upper-case text still matching the row named Pump 1 shows that the filter ignores
            // case.
            setText("PUMP")
        }
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals("Pump 1", name(0))
        // Clearing the filter must bring back both rows, because the next steps use the unfiltered
        // index found above.
        view.findViewById<EditText>(R.id.editText_filter).setText("")
        waitFor { list.adapter!!.itemCount == 2 }

        // a tap shows the bleam's splash; its tag image opens full screen
        val splash = RxBus.listen(ShowSplashEvent::class.java).test()
        holder(pump).layoutTexts.performClick()
        waitFor { splash.valueCount() == 1 }
        assertEquals("UB-0001", splash.values().single().ubcode)
        holder(pump).imageViewTag.performClick()
        val image = shadowOf(activity).nextStartedActivity
        assertEquals("http://127.0.0.1:9/tag.png", image.getStringExtra(TagImageDetailActivity.EXTRA_IMAGE_URL))
        // Builds the detail activity from the started intent so it reads the same image URL extra.
        val tag = Robolectric.buildActivity(TagImageDetailActivity::class.java, image).setup().get()
        tag.findViewById<ImageView>(R.id.imageView_tag).performClick()
        // A tap on the full-screen image closes the activity.
        assertTrue(tag.isFinishing)

        // shared as its tag image
        holder(pump).imageViewTag.setImageResource(com.jalrilio.openbleam.R.drawable.ic_bleam_placeholder_grey_24dp)
        holder(pump).popup!!.menu.performIdentifierAction(com.jalrilio.openbleam.R.id.action_share, 0)
        // Sharing goes through a chooser; the actual share intent is its EXTRA_INTENT, whose text
        // is the thing's name.
        val chooser = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Pump 1", chooser.getStringExtra(Intent.EXTRA_TEXT))

        // Presses the latest dialog's positive button, then idles the main looper so the
        // deletion's UI updates run.
        fun confirm() {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // one deleted, then all
        holder(pump).popup!!.menu.performIdentifierAction(com.jalrilio.openbleam.R.id.action_delete, 0)
        confirm()
        waitFor { list.adapter!!.itemCount == 1 }
        // The success toast names the deleted thing.
        assertEquals(activity.getString(R.string.scan_historic_delete_toast_success, "Pump 1"), ShadowToast.getTextOfLatestToast())
        view.findViewById<View>(R.id.imageButton_delete).performClick()
        confirm()
        waitFor { list.adapter!!.itemCount == 0 }
        // With no scans left, the empty layout is shown in place of the list.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layout_empty_list).visibility)
    }

    @Test
    fun aRowReboundToAScanWithoutImage_opensNoImage() {
        startServices(signIn = false)
        val activity = host()
        // The two scans differ only in their image URL; the other fields are fixed values that
        // give the adapter something to bind.
        fun scan(imageHref: String?) = Scan(Date(), "design", null, "template", null, null, null, null, null,
            com.jalrilio.openbleam.services.common.data.model.Bleam("UB-0001", imageHref, null), null)
        val adapter = ScanHistoricListAdapter(activity, null)
        adapter.setData(listOf(scan("http://127.0.0.1:9/tag.png"), scan(null)))
        // Binding one holder to row 0, which has an image, and then to row 1, which has none,
        // reproduces a recycled row.
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        holder.imageViewTag.performClick()
        // No activity is started, so the click follows the scan bound last, not the image from the
        // earlier binding.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
