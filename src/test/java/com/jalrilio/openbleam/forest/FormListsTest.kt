/*
 * Robolectric tests drive the form lists with the services started by startServices(true). One
 * test opens the service book through its action handler and checks the reports list: date
 * headers, reload on a published creation event, paging to the end, and then the documents tab.
 * The other test starts offline mode, lists the templates for a thing and checks that tapping one
 * starts the form screen with the template and thing ids. Both tests depend on start() having
 * signed a user in and cleared a static offline database field first. Waits poll with waitFor
 * while the main looper is idled by hand.
 */
package com.jalrilio.openbleam.forest

import android.app.Application
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.jalrilio.openbleam.features.document.DocumentExplorerFragment
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.servicebook.ServiceBookActionHandler
import com.jalrilio.openbleam.features.servicebook.ServiceBookActivity
import com.jalrilio.openbleam.forest.data.FormDataListFragment
import com.jalrilio.openbleam.forest.template.FormTemplateActivity
import com.jalrilio.openbleam.forest.template.FormTemplateListFragment
import com.jalrilio.openbleam.forest.template.FormTemplateListPresenter
import com.jalrilio.openbleam.forest.template.OnFormDataCreatedEvent
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.await
import com.jalrilio.openbleam.services.common.data.request.ComponentDataInput
import com.jalrilio.openbleam.services.form.OpenBleamForm
import com.jalrilio.openbleam.services.offline.OpenBleamOffline
import com.jalrilio.openbleam.services.offline.service.OpenBleamOfflineServices
import com.jalrilio.openbleam.services.offline.service.thing.OpenBleamOfflineThing
import com.jalrilio.openbleam.services.startServices
import com.jalrilio.openbleam.services.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.StandInServer
import java.net.Socket
import java.net.URI

/** The form data and template lists, and the service book that hosts them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FormListsTest {

    /**
     * Runs before each test. It starts the services and blocks until a user is signed in. It then
     * sets the static sOfflineDatabase field of OpenBleamOfflineServices to null by reflection, so
     * a database handle cached by an earlier test in the same process is dropped.
     */
    @Before
    fun start() {
        startServices(true)
        waitFor { OpenBleamAuth.getInstance().currentUser != null }
        OpenBleamOfflineServices::class.java.getDeclaredField("sOfflineDatabase").apply { isAccessible = true }.set(null, null)
    }

    /**
     * The bare host activity only records the intent that the action handler starts; that intent
     * is then replayed to build the real ServiceBookActivity.
     */
    @Test
    fun serviceBookListsReportsByThingOrLabel_withDateHeaders_reloadsOnNewSubmission_andAssetDocuments() {
        // The host is built but never set up, because it is only needed to record the activity the
        // handler starts.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        assertTrue(ServiceBookActionHandler.get(host).execute(Uri.parse("fusion://servicebook?tenant=drarivex" +
            "&thingId=${Uri.encode(PUMP_2.toString())}&thingName=Pump%202&formLabels=maintenance")))
        // a request left half sent keeps the stand-in busy: every answer comes once the screen is made
        val busy = URI(StandInServer.shared()).let { Socket(it.host, it.port) }.apply { getOutputStream().write("GET /".toByteArray()) }
        // setup() takes the replayed intent through create, start and resume while the half-sent
        // request still holds the server.
        val book = Robolectric.buildActivity(ServiceBookActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Closing the half-open connection lets the server go on to the requests that queued while
        // the screen was being built.
        busy.close()
        // Pump%202 in the link reaches the toolbar subtitle decoded as "Pump 2".
        assertEquals("Pump 2", book.findViewById<TextView>(R.id.toolbar_custom_subtitle_textView).text)
        val tabs = book.findViewById<TabLayout>(R.id.tabs)
        // The tab titles are compared in order, so Reports must be tab 0 and Documents tab 1.
        assertEquals(listOf("Reports", "Documents"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })

        // single() fails the test if the book hosts no reports fragment or more than one.
        val reports = book.supportFragmentManager.fragments.filterIsInstance<FormDataListFragment>().single()
        waitFor { reports.adapter!!.listItems.isNotEmpty() }
        // After the first items arrive, the looper is idled 25 times with 20 ms sleeps, about half
        // a second in all, so that updates posted from background threads land before the list is
        // read.
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        // the maintenance reports of another thing come with the thing's own, newest first under date headers, each once
        val shown = reports.adapter!!.listItems.map { it.headerTitle ?: it.data!!.advancedName }
        // "Older" is a header title, while "Visit 6" and "Visit 5" are report names. containsAll
        // checks that they are present, not their order.
        assertTrue(shown.containsAll(listOf("Older", "Visit 6", "Visit 5")))
        // A list equals its own distinct() only when no header title or report name appears twice.
        assertEquals(shown.distinct(), shown)
        // the server's reports are synchronized: no row shows the marker
        val rows = reports.requireView().findViewById<RecyclerView>(R.id.recyclerView_pagined_list)
        // Only rows currently attached to the RecyclerView are inspected, and rows without a
        // layout_not_synced view are skipped.
        val markers = (0 until rows.childCount).mapNotNull { rows.getChildAt(it).findViewById<View>(R.id.layout_not_synced) }
        // The isNotEmpty check stops all() from passing trivially when no marker was found at all.
        assertTrue(markers.isNotEmpty() && markers.all { it.visibility == View.GONE })

        // A new AUDIT report for PUMP_2 is created through the form service. assertValueCount(1)
        // checks that the call emitted exactly one result.
        OpenBleamForm.getInstance().createFormData("drarivex", AUDIT, PUMP_2, listOf(ComponentDataInput("title", "Fresh check", false)))
            .await().assertValueCount(1)
        // The test publishes the creation event on RxBus itself; the reports list reloads on that
        // event.
        RxBus.publish(OnFormDataCreatedEvent())
        // The fresh report must lead the list, directly under a "Today" header.
        waitFor { reports.adapter!!.listItems.take(2).map { it.headerTitle ?: it.data!!.advancedName } == listOf("Today", "Fresh check") }
        // scrolled to its end, the list shows each report once, the oldest too
        reports.requireView().findViewById<RecyclerView>(R.id.recyclerView_pagined_list).scrollBy(0, 100_000)
        // Scrolling far past the end asks the paged list for more. The wait ends once the
        // swipe-refresh spinner stops.
        waitFor { !reports.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing }
        // Header rows carry no data, so mapNotNull drops them and only report names remain.
        val names = reports.adapter!!.listItems.mapNotNull { it.data?.advancedName }
        assertEquals(names.distinct(), names)
        // "Visit 1" is the oldest report, which is expected only once the later pages have loaded.
        assertTrue(names.containsAll(listOf("Visit 6", "Visit 1")))

        // Selecting the second tab is what creates the documents fragment, so the lookup must come
        // after it.
        tabs.getTabAt(1)!!.select()
        val documents = book.supportFragmentManager.fragments.filterIsInstance<DocumentExplorerFragment>().single()
        // The path argument is the thing id with a leading slash, and the bucket is the
        // asset-document bucket.
        assertEquals("/$PUMP_2", documents.requireArguments().getString("path"))
        assertEquals("#asset-document", documents.requireArguments().getString("bucket"))
    }

    /**
     * The templates fragment is given a presenter for a thing read from the offline store, and
     * only then attached to a themed host.
     */
    @Test
    fun templateListOfflineOpensTheTappedForm() {
        // start() must complete before the offline thing store can be read.
        OpenBleamOffline().start().await().assertComplete()
        // values().single() requires the lookup to have emitted exactly one thing.
        val thing = OpenBleamOfflineThing().getThing(PUMP_2).await().values().single()
        // The Material Components theme is set before setup, ahead of inflating the fragment's
        // Material widgets.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar) }.setup().get()
        val list = FormTemplateListFragment.newInstance()
        // The presenter is set before commitNow adds the fragment to the host.
        list.setPresenter(FormTemplateListPresenter(list, thing))
        // commitNow runs the transaction at once, so the fragment is attached before the wait
        // starts.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, list).commitNow()
        waitFor { list.adapter!!.listItems.isNotEmpty() }
        // the templates of the thing's workspace, downloaded for offline mode
        assertEquals(listOf("Inspection"), list.adapter!!.listItems.map { it.form!!.titleByLocale })
        // Clicking the first template starts FormTemplateActivity. The shadow records that start
        // instead of launching it.
        list.adapter!!.onItemClick(0)
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(FormTemplateActivity::class.java.name, opened.component!!.className)
        // The intent carries the id of the offline inspection template, which is not the AUDIT
        // template used by the online test.
        assertEquals("nx:form-template:drarivex#inspection", opened.getStringExtra("id"))
        assertEquals(PUMP_2.toString(), opened.getStringExtra("thingId"))
        // Offline mode is stopped, and the stop is awaited until it completes.
        OpenBleamOffline().stop().await().assertComplete()
    }

    /**
     * These are the shared ids: the audit template and the pump thing used by both tests.
     */
    companion object {
        val AUDIT = URI("nx:form-template:drarivex#audit")
        val PUMP_2 = URI("nx:thing:drarivex#pump-2")
    }
}
