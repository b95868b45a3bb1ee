/*
 * Hosts a filter screen in a toolbar layout and reads the current filters from the LIST_FILTERS
 * extra. Subclasses then build the fragment and presenter in a fixed order. buildFragment must
 * assign mFragment before the transaction. On recreation, an already attached fragment replaces
 * it. buildPresenter runs last, so it binds to the view that is actually shown.
 */
package com.jalrilio.openbleam.features.thing.base.filter

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.jalrilio.openbleam.features.core.BaseAppCompatActivity
import com.jalrilio.openbleam.features.list.ListFilter
import com.jalrilio.openbleam.features.thing.R

abstract class BaseListFilterActivity : BaseAppCompatActivity() {

    private lateinit var mToolbar: Toolbar
    protected lateinit var mFragment: BaseThingListFilterContract.View
    /**
     * Starts empty; it becomes null when extras exist but lack LIST_FILTERS.
     */
    private var filters: ArrayList<ListFilter>? = ArrayList()

    protected fun getFilters(): ArrayList<ListFilter>? {
        return filters
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_bar_act)

        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (intent == null || (intent.data == null && intent.extras == null)) {
            showInitError("Thing List Filter feature required intent data. Please check documentation.")
            return
        }

        try {
            if (intent!!.extras != null)
                filters = intent?.getParcelableArrayListExtra("LIST_FILTERS")

            buildFragment()
            // The fragment manager restores the fragment after recreation, so reusing it avoids
            // adding a second copy to contentFrame.
            val existing = supportFragmentManager.findFragmentById(R.id.contentFrame) as? BaseThingListFilterContract.View
            if (existing != null) mFragment = existing
            else supportFragmentManager.beginTransaction().add(R.id.contentFrame, mFragment as Fragment).commit()
            buildPresenter()
        } catch (e: Exception) {
            showInitError(e.message)
        }
    }

    abstract fun buildFragment()

    abstract fun buildPresenter()

    /**
     * Called by the filter fragment whenever the filter list changes; a count of 2 is formatted
     * into paginated_list_filter_text.
     */
    override fun setTitle(count: Int) {
        title = (resources.getString(com.jalrilio.openbleam.features.core.R.string.paginated_list_filter_text, count))
    }

}
