/*
 * Reads the launch parameters for a paginated thing list from either intent extras or a deep-link
 * URI, and stores them in properties that subclasses can read but not change. Extras take
 * precedence over the URI. The workspaceId, filter and sort values from a URI are URL-decoded
 * first. A comma-separated thingLabels value replaces any filters with a single label filter.
 * Parsing errors are shown through showInitError, and addFragment runs last, so subclasses see
 * every field already set.
 */
package com.jalrilio.openbleam.features.thing.base

import android.os.Bundle
import com.jalrilio.openbleam.features.list.ListFilter
import com.jalrilio.openbleam.features.list.PaginatedListActivity
import com.jalrilio.openbleam.features.thing.R
import com.jalrilio.openbleam.features.thing.list.filter.ThingLabelFilter
import java.net.URLDecoder

abstract class BaseThingListActivity<T> : PaginatedListActivity<T>() {

    /**
     * Assigned only in onCreate, before addFragment runs, so subclasses can rely on these values
     * inside addFragment.
     */
    protected var tenant: String? = null
        private set
    protected var workspaceId: String? = null
        private set
    protected var ubCode: String? = null
        private set
    /**
     * Holds the LIST_FILTERS list from extras, or one ThingLabelFilter when thingLabels is
     * present, or null when neither is given.
     */
    protected var filters: ArrayList<ListFilter>? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With neither data nor extras there is nothing to parse, so setup stops and addFragment
        // is never called.
        if (intent == null || (intent.data == null && intent.extras == null)) {
            showInitError("javaClass required intent data. Please check documentation.")
            return
        }
        try {
            var thingLabels: String? = null
            // The URI branch is reached only when extras are null.
            if (intent!!.extras != null) {
                tenant = intent?.getStringExtra("tenant")
                workspaceId = intent?.getStringExtra("workspaceId")
                setParameterFilter(intent?.getStringExtra("filter"))
                setParameterSort(intent?.getStringExtra("sort"))
                ubCode = intent?.getStringExtra("ubcode")
                thingLabels = intent?.getStringExtra("thingLabels")
                filters = intent?.getParcelableArrayListExtra("LIST_FILTERS")
                title = intent?.getStringExtra("title")
            } else if (intent!!.data != null) {
                val uri = intent!!.data
                tenant = uri!!.getQueryParameter("tenant")
                if (uri.getQueryParameter("workspaceId") != null)
                    // Absent parameters are skipped, so the field stays null rather than being
                    // decoded.
                    workspaceId = URLDecoder.decode(uri.getQueryParameter("workspaceId"), "UTF-8")
                if (uri.getQueryParameter("filter") != null)
                    setParameterFilter(URLDecoder.decode(uri.getQueryParameter("filter"), "UTF-8"))
                if (uri.getQueryParameter("sort") != null)
                    setParameterSort(URLDecoder.decode(uri.getQueryParameter("sort"), "UTF-8"))
                ubCode = uri.getQueryParameter("ubcode")
                thingLabels = uri.getQueryParameter("thingLabels")
                title = uri.getQueryParameter("title")
                // This fallback is used only when the URI supplied neither tenant nor workspaceId.
                if (tenant.isNullOrEmpty() && workspaceId.isNullOrEmpty()) {
                    // "q" carries the ubcode and the workspace id, separated by a comma
                    val q = uri.getQueryParameter("q")
                    if (!q.isNullOrEmpty()) {
                        // For example, q = "A1,ws9" gives ubCode "A1" and workspaceId "ws9".
                        ubCode = q.split(",")[0]
                        workspaceId = q.split(",")[1]
                    }
                }
            }
            // For example, "red,blue" becomes ThingLabelFilter(["red", "blue"]), which overrides
            // any LIST_FILTERS value read earlier.
            if (!thingLabels.isNullOrEmpty()) {
                filters = arrayListOf(ThingLabelFilter(thingLabels!!.split(",")))
            }

            setSearchEditTextHint(R.string.thing_list_filter_name_hint)

            addFragment()
        } catch (e: Exception) {
            // Any failure while reading parameters is reported as an init error and addFragment is
            // not reached.
            showInitError(e.message)
        }
    }

    abstract fun addFragment()

}
