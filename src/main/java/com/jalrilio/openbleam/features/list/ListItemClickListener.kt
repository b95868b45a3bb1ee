package com.jalrilio.openbleam.features.list

import android.view.View
import com.google.android.material.bottomappbar.BottomAppBar
import com.jalrilio.openbleam.features.core.R

/**
 * Rows of a multi-select list: a long press starts the selection (and shows the bar with the
 * delete action); while selecting, a tap selects or unselects a row, otherwise it opens the row.
 */
class ListItemClickListener(private val fragment: PaginatedListFragment<*>) : RecyclerItemClickListener.OnItemClickListener {

    override fun onItemClick(view: View, position: Int) {
        if (fragment.isMultiSelect) fragment.adapter?.toggleSelection(position)
        else fragment.adapter?.onItemClick(position)
    }

    override fun onLongItemClick(view: View, position: Int) {
        if (!fragment.isMultiSelect) {
            fragment.isMultiSelect = true
            fragment.view?.findViewById<BottomAppBar>(R.id.bottom_app_bar)?.visibility = View.VISIBLE
        }
        fragment.adapter?.toggleSelection(position)
    }
}
