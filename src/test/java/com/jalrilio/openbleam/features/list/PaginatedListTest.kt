/*
 * Builds a small list screen on PaginatedListFragment with an in-memory presenter, then drives
 * paging, filters, pull-to-refresh, search, multi-select delete and export through the real views.
 * The presenter serves 50 strings, 20 to a page, and appends a line to calls for every request.
 * The test reads calls to see what the fragment asked for and with which filters. Host adds the
 * fragment with commitNow, so it is in place when setup() returns. The steps build on one another:
 * the search results from one step are the rows selected and exported in the later steps.
 */
package com.jalrilio.openbleam.features.list

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomappbar.BottomAppBar
import com.jalrilio.openbleam.features.core.R
import com.jalrilio.openbleam.services.common.OpenBleamServices
import com.jalrilio.openbleam.services.common.data.response.Page
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaginatedListTest {

    /** A small list screen: 50 numbers served 20 a page, searchable, multi-select. */
    class Numbers : PaginatedListFragment<String>() {
        /**
         * shown starts as this same list and is replaced by a filtered copy on search.
         */
        val all = (1..50).map { "n$it" }.toMutableList()
        val calls = mutableListOf<String>()

        init {
            // Multi-select is switched on in the arguments, set in init, so the long press later
            // can start a selection.
            arguments = Bundle().apply { putBoolean("EXTRA_MULTI_SELECT_ENABLED", true) }
            adapter = object : GenericAdapter<String>(null) {
                override fun getLayoutId(position: Int, obj: String) = android.R.layout.simple_list_item_1
                override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder =
                    object : RecyclerView.ViewHolder(view), Binder<String> {
                        override fun bind(position: Int, data: String) { (view as TextView).text = data }
                    }
                override fun onItemClick(position: Int) { calls += "open ${getListItems()[position]}" }
            }
            presenter = object : PaginatedListContract.Presenter<String> {
                override var pageLoaded = 0
                override var lastPage: Page? = null
                var shown = all
                override fun resetPaging() { pageLoaded = 0; lastPage = null; calls += "reset" }
                // A search replaces shown with the names that contain the text, then loads a page
                // starting from the current pageLoaded.
                override fun loadData(nameText: String) { shown = all.filter { it.contains(nameText) }.toMutableList(); loadData() }
                override fun loadData(filters: List<ListFilter>?) {
                    // Stops once the last page had no next page. For 50 items, page 2 sets hasNext
                    // to false, so scrolling further asks for nothing.
                    if (lastPage?.hasNext == false) return
                    // Logged before the page is built; "load 1 [1]" means the second page with a
                    // text filter of "1". Every filter is cast to ListTextFilter.
                    calls += "load $pageLoaded ${filters.orEmpty().map { (it as ListTextFilter).text }}"
                    val page = shown.drop(pageLoaded * 20).take(20)
                    // hasNext for page p is (p+1)*20 < size. With 50 items, page 0 gives 20 < 50
                    // (true), page 1 gives 40 < 50 (true) and page 2 gives 60 < 50 (false). total
                    // feeds the count in the title.
                    lastPage = Page.Builder().start(pageLoaded).total(shown.size.toLong()).hasNext((pageLoaded + 1) * 20 < shown.size).build()
                    notifyList(page)
                    // Incremented after notifyList, so the number logged by a call is the index of
                    // the page that call sent.
                    pageLoaded++
                    setListTitle(lastPage!!, R.string.paginated_list_filter_text)
                }
                override fun deleteItems(items: List<String>) { calls += "delete $items" }
            }
            setFilterable(true)
        }

        /**
         * The filter chip adds a name filter of "1" straight to the user's filters, with no
         * dialog, and the next page load reports it.
         */
        override fun onFilterButtonClick() {
            filtersFromUser.add(MainNameFilter("1"))
        }
    }

    class Host : PaginatedListActivity<String>() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // Material widgets need a Material theme, and setTheme must come before
            // super.onCreate.
            setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_DarkActionBar)
            super.onCreate(savedInstanceState)
            fragment = Numbers()
            // commitNow adds the fragment synchronously, so its views exist by the time setup()
            // returns.
            supportFragmentManager.beginTransaction().add(R.id.contentFrame, fragment).commitNow()
        }
    }

    /**
     * Runs every task posted to the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Sends one touch event at x = 10 and the given y, with the down time and event time both set
     * to now. Pairs of these make taps, and a pause between them makes a long press.
     */
    private fun touch(view: View, action: Int, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10f, y, 0))

    @Test
    fun pagesSearchFiltersSelectionAndExport() {
        OpenBleamServices.sAppContext = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as Numbers
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView_pagined_list)
        fun items() = fragment.adapter!!.getListItems()

        assertEquals(20, items().size)
        // "Filters (50)" comes from setListTitle using the first page's total.
        assertEquals("Filters (50)", activity.findViewById<TextView>(R.id.recyclerView_pagined_title).text)
        // scrolling down to the end loads the next page, with the user's filters
        activity.findViewById<View>(R.id.chip_filter).performClick()
        // Scrolling far past 20 rows reaches the end of the list, which makes the fragment ask for
        // page 1. The chip clicked just before puts "1" into that request.
        list.scrollBy(0, 5000)
        assertEquals(40, items().size)
        assertEquals("load 1 [1]", fragment.calls.last())
        // pulling to refresh starts again from the first page
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(activity.findViewById(R.id.swipeRefreshLayout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        // Refresh resets paging first, then loads page 0 with an empty filter list.
        assertEquals(listOf("reset", "load 0 []"), fragment.calls.takeLast(2))
        assertEquals(20, items().size)
        // a search asks the presenter for the text, from the first page
        activity.findViewById<EditText>(R.id.editText_search).apply { setText("4") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Of n1 to n50, 14 names contain "4": n4, n14, n24, n34 and n40 to n49. They all fit on
        // one page in list order.
        assertEquals(listOf("n4", "n14", "n24", "n34", "n40", "n41", "n42", "n43", "n44", "n45", "n46", "n47", "n48", "n49"), items())

        // a long press starts the selection, a tap adds a row, the bar deletes them
        idle()
        // The first row's height is used to aim touches at row centres: row/2 hits row 0 (n4) and
        // row*2.5 hits row 2 (n24).
        val row = list.getChildAt(0).height.toFloat()
        touch(list, MotionEvent.ACTION_DOWN, row / 2)
        // Holding for a second between down and up passes the long-press timeout, which starts the
        // selection on n4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        touch(list, MotionEvent.ACTION_UP, row / 2)
        // A plain tap on row 2 while selecting adds n24, which is why the delete call lists [n4,
        // n24].
        touch(list, MotionEvent.ACTION_DOWN, row * 2.5f)
        touch(list, MotionEvent.ACTION_UP, row * 2.5f)
        idle()
        val bar = activity.findViewById<BottomAppBar>(R.id.bottom_app_bar)
        // The bottom bar is visible while rows are selected.
        assertEquals(View.VISIBLE, bar.visibility)
        bar.menu.performIdentifierAction(R.id.delete, 0)
        assertEquals("delete [n4, n24]", fragment.calls.last())

        // the share menu exports the loaded items: shared as JSON, or saved in a file
        val popup = PaginatedListFragment::class.java.getDeclaredField("popup").apply { isAccessible = true }.get(fragment) as PopupMenu
        // Taps the share item in the fragment's popup menu, then a row of the export chooser
        // dialog found by its view id. Idling after each step lets the dialog appear and its
        // action run.
        fun chooser(row: Int) {
            popup.menu.performIdentifierAction(R.id.action_share, 0)
            idle()
            (activity.supportFragmentManager.findFragmentByTag("export_list_chooser") as DialogFragment)
                .requireDialog().findViewById<View>(row).performClick()
            idle()
        }
        // The expected export is the Gson JSON of the 14 loaded search results.
        val json = OpenBleamServices.gson().toJson(items())
        chooser(R.id.textView_export_share)
        // The started activity is a chooser, and its EXTRA_INTENT carries the JSON as text.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(json, shared.getStringExtra(Intent.EXTRA_TEXT))
        chooser(R.id.textView_export_download)
        val create = shadowOf(activity).nextStartedActivityForResult
        // Saving asks the system to create a document. The result is fed back with a file URI in
        // cacheDir, and the same JSON must be written to that file.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT to ExportListFeature.REQUEST_CODE_EXPORT, create.intent.action to create.requestCode)
        val file = File(activity.cacheDir, "export.json")
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertEquals(json, file.readText())
    }
}
