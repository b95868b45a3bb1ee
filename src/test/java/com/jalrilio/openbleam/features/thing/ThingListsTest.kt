/*
 * Tests the thing list, the shape list and their filter screens under Robolectric: paging, search,
 * sort, filters, the pairing list for a ubcode, and making a paired thing from a shape. Each
 * screen is built by open() and read through its single PaginatedListFragment. names() maps the
 * adapter's items to names, and search() and sortBy() act on the same views a user would touch.
 * Results arrive asynchronously, so each check after an action waits until names() reaches the
 * expected state.
 */
package com.jalrilio.openbleam.features.thing

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.list.PaginatedListFragment
import com.jalrilio.openbleam.features.thing.detail.OnPairingSuccessEvent
import com.jalrilio.openbleam.features.thing.detail.ThingDetailActivity
import com.jalrilio.openbleam.features.thing.list.ThingListActivity
import com.jalrilio.openbleam.features.thing.list.filter.ThingListFilterActivity
import com.jalrilio.openbleam.features.thing.list.filter.ThingPairingFilter
import com.jalrilio.openbleam.features.thing.shape.list.ThingShapeListActivity
import com.jalrilio.openbleam.features.thing.shape.list.filter.ThingShapeListFilterActivity
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.await
import com.jalrilio.openbleam.services.common.data.model.Shape
import com.jalrilio.openbleam.services.common.data.model.Thing
import com.jalrilio.openbleam.services.offline.service.OpenBleamOfflineServices
import com.jalrilio.openbleam.services.startServices
import com.jalrilio.openbleam.services.thing.OpenBleamThing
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
import org.robolectric.shadows.ShadowDialog
import java.net.URI
import com.jalrilio.openbleam.features.core.R as CoreR

/** The thing and shape lists with their filter screens, against the stand-in server (stubs/server/seed.json). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThingListsTest {

    /**
     * This is a getter, so every use asks getInstance() again and gets the instance of the current
     * test's services.
     */
    private val things get() = OpenBleamThing.getInstance()

    @Before
    fun start() {
        startServices(signIn = true)
        waitFor { OpenBleamAuth.getInstance().currentUser != null }
        // online: no offline database of an earlier test
        OpenBleamOfflineServices::class.java.getDeclaredField("sOfflineDatabase").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun thingListPagesSearchesSortsAndFilters() {
        // a workspace of its own: 50 pumps and a paired valve
        val ws = URI("nx:workspace:drarivex#list")
        // The range 1..51 creates 51 things, and only number 51 is a valve; last() keeps that
        // valve for pairing. With a first page of 50, as the next wait shows, the valve is left
        // for the second page.
        val valve = (1..51).map { things.createThingFromShapeAndPair(ws, URI(if (it == 51) VALVE else PUMP), null).await().values().single() }.last()
        // Pairing the valve is what lets the not-paired filter later show pumps only.
        things.pair(valve, UBCODE).await()
        val list = open(ThingListActivity::class.java, Intent().putExtra("tenant", "drarivex").putExtra("workspaceId", ws.toString()))
        waitFor { list.names().size == 50 }
        // The title counts all 51 things even though only 50 are loaded.
        assertEquals("51 things", list.title())
        assertEquals("Things", list.supportActionBar!!.title)
        assertEquals(View.GONE, list.findViewById<View>(CoreR.id.fab).visibility)

        // the next page comes on scrolling down, then search, sort and the filter screen
        list.findViewById<RecyclerView>(CoreR.id.recyclerView_pagined_list).scrollBy(0, 100_000)
        // Scrolling far down loads the next page, and the count becomes 51, not a further 50.
        waitFor { list.names().size > 50 }
        assertEquals(51, list.names().size)
        // A search for "valv" leaves only the valve, and an empty search goes back to the first
        // page of 50.
        list.search("valv")
        waitFor { list.names() == listOf("Valve") }
        list.search("")
        waitFor { list.names().size == 50 }
        // Sorting by name in descending order puts "Valve" ahead of all the "Pump" names.
        list.sortBy(R.id.action_sort_name_desc)
        waitFor { list.names().firstOrNull() == "Valve" }
        list.search("valv")
        waitFor { list.names() == listOf("Valve") }
        list.findViewById<View>(CoreR.id.chip_filter).performClick()
        val filter = open(ThingListFilterActivity::class.java, shadowOf(list).nextStartedActivity)
        // The name field is emptied so that only the pairing choice filters the list. With the
        // valve paired, the 50 pumps are what remain.
        filter.findViewById<TextInputLayout>(R.id.textField_name).editText!!.setText("")
        filter.findViewById<View>(R.id.radioButton_pairing_not_paired).performClick()
        filter.findViewById<View>(R.id.button_thing_filter_submit).performClick()
        assertTrue(filter.isFinishing)
        waitFor { list.names().size == 50 }
        assertEquals(setOf("Pump"), list.names().toSet())
    }

    @Test
    fun aNewSearchReplacesThePreviousOne() {
        val list = open(ThingListActivity::class.java, Intent().putExtra("tenant", "drarivex").putExtra("workspaceId", MAIN.toString()))
        waitFor { list.names().isNotEmpty() }
        list.search("pump")
        // The second search must replace the first one, so no pump stays in the result for "valv".
        waitFor { list.names().toSet() == setOf("Pump 1", "Pump 2") }
        list.search("valv")
        waitFor { list.names() == listOf("Valve 1") }
    }

    @Test
    fun pairingListShowsUnpairedThings_itsButtonLeadsToShapes() {
        // With a ubcode extra the list becomes a pairing list: the user filters include a
        // ThingPairingFilter whose checkedId is 2, and Pump 1 is left out.
        val list = open(ThingListActivity::class.java, Intent().putExtra("tenant", "drarivex").putExtra("workspaceId", MAIN.toString()).putExtra("ubcode", UBCODE))
        waitFor { list.names().isNotEmpty() }
        assertTrue(list.fragment().getFiltersFromUser().any { it is ThingPairingFilter && it.checkedId == 2 })
        assertTrue("Pump 1" !in list.names())
        // Tapping a row opens the thing detail and passes the ubcode on to it.
        list.findViewById<RecyclerView>(CoreR.id.recyclerView_pagined_list).getChildAt(0).performClick()
        val detail = shadowOf(list).nextStartedActivity
        assertEquals(ThingDetailActivity::class.java.name to UBCODE, detail.component!!.className to detail.getStringExtra("ubcode"))

        // with MANAGE_WS_THINGS and MANAGE_SHAPES: the button offers a thing from a shape
        list.findViewById<View>(CoreR.id.fab).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // Item 0 of the button's dialog opens the shape list, carrying both the workspace and the
        // ubcode.
        val shapes = shadowOf(list).nextStartedActivity
        assertEquals(ThingShapeListActivity::class.java.name, shapes.component!!.className)
        assertEquals(listOf(MAIN.toString(), UBCODE), listOf(shapes.getStringExtra("workspaceId"), shapes.getStringExtra("ubcode")))
    }

    @Test
    fun shapeListSearchesSortsFilters_aShapeMakesAPairedThing() {
        val shapes = open(ThingShapeListActivity::class.java, Intent().putExtra("tenant", "drarivex").putExtra("workspaceId", MAIN.toString()).putExtra("ubcode", UBCODE))
        // The seeded data gives two shapes.
        waitFor { shapes.names().size == 2 }
        assertEquals("2 shapes", shapes.title())
        assertEquals("Shapes", shapes.supportActionBar!!.title)
        shapes.search("val")
        waitFor { shapes.names() == listOf("Valve") }
        shapes.search("")
        waitFor { shapes.names().size == 2 }
        // Sorting by external id in descending order puts Valve before Pump.
        shapes.sortBy(R.id.action_sort_external_id_desc)
        waitFor { shapes.names() == listOf("Valve", "Pump") }
        shapes.findViewById<View>(CoreR.id.chip_filter).performClick()
        val filter = open(ThingShapeListFilterActivity::class.java, shadowOf(shapes).nextStartedActivity)
        // Filtering on external id P-100 leaves only the Pump shape.
        filter.findViewById<TextInputLayout>(R.id.textField_external_id).editText!!.setText("P-100")
        filter.findViewById<View>(R.id.button_thing_filter_submit).performClick()
        waitFor { shapes.names() == listOf("Pump") }

        // the shape, confirmed, gives a thing paired with the scanned bleam, whose detail opens
        val paired = RxBus.listen(OnPairingSuccessEvent::class.java).test()
        // Tapping a shape asks for confirmation. The positive button creates a thing from that
        // shape and pairs it with UBCODE.
        shapes.findViewById<RecyclerView>(CoreR.id.recyclerView_pagined_list).getChildAt(0).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { paired.valueCount() == 1 }
        // The query emits one list holding one thing, and that thing is named after its shape.
        val thing = things.getOneThingByUbcodeQuery(MAIN, UBCODE).await().values().single().single()
        assertEquals("Pump", thing.name)
        val detail = shadowOf(shapes).nextStartedActivity
        assertEquals(thing.id.toString(), detail.getStringExtra("id"))
        // The shape list finishes itself after starting the new thing's detail.
        assertTrue(shapes.isFinishing)
    }

    /**
     * The class is set on the caller's intent through a throwaway Activity used as context.
     * setup() then runs the activity through its lifecycle up to resumed.
     */
    private fun <A : Activity> open(type: Class<A>, intent: Intent): A =
        Robolectric.buildActivity(type, intent.setClass(Robolectric.buildActivity(Activity::class.java).get(), type)).setup().get()

    /**
     * The cast to PaginatedListFragment<Any> lets names() read Thing items and Shape items through
     * a single helper.
     */
    @Suppress("UNCHECKED_CAST")
    private fun FragmentActivity.fragment() = supportFragmentManager.fragments.filterIsInstance<PaginatedListFragment<*>>().single() as PaginatedListFragment<Any>

    /**
     * Any item that is not a Thing is cast to Shape, and an item of any other type throws a
     * ClassCastException.
     */
    private fun FragmentActivity.names() = fragment().adapter!!.getListItems().map { (it as? Thing)?.name ?: (it as Shape).name }

    private fun Activity.title() = findViewById<TextView>(CoreR.id.recyclerView_pagined_title).text.toString()

    private fun Activity.search(text: String) {
        // onEditorAction with IME_ACTION_SEARCH triggers the search the same way the keyboard's
        // search key would.
        findViewById<EditText>(CoreR.id.editText_search).apply { setText(text) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun FragmentActivity.sortBy(item: Int) {
        val fragment = fragment()
        // The sort popup is read from the private mSortPopupMenu field through reflection, after
        // the chip click. The final idle runs the reload the chosen sort started.
        findViewById<View>(CoreR.id.chip_sort).performClick()
        (fragment.javaClass.getDeclaredField("mSortPopupMenu").apply { isAccessible = true }.get(fragment) as PopupMenu)
            .menu.performIdentifierAction(item, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private companion object {
        const val UBCODE = "UB-0101"
        const val PUMP = "nx:thing-shape:drarivex#pump"
        const val VALVE = "nx:thing-shape:drarivex#valve"
        val MAIN = URI("nx:workspace:drarivex#main")
    }
}
