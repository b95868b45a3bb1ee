/*
 * Shows a fixed list of labelled links taken from the "values" argument. onCreate parses that
 * argument into a key-to-value map, builds an adapter that opens PDF or YouTube links on click,
 * and installs a presenter whose loadData turns the map into ListItems. The map and the items list
 * are shared between these pieces, and the click handler indexes into items, which loadData must
 * have filled first.
 */
package com.jalrilio.openbleam.features.list_of

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.jalrilio.openbleam.features.document.DocumentPdfActivity
import com.jalrilio.openbleam.features.list.GenericAdapter
import com.jalrilio.openbleam.features.list.ListFilter
import com.jalrilio.openbleam.features.list.ListItem
import com.jalrilio.openbleam.features.list.ListItemViewHolderFactory
import com.jalrilio.openbleam.features.list.PaginatedListContract
import com.jalrilio.openbleam.features.list.PaginatedListFragment
import com.jalrilio.openbleam.features.list.isItemLinkable
import com.jalrilio.openbleam.features.list.isPdfUrl
import com.jalrilio.openbleam.features.list.isYoutubeUrl
import com.jalrilio.openbleam.features.utils.openWebUrl
import com.jalrilio.openbleam.services.common.data.response.Page
import com.jalrilio.openbleam.services.common.ext.addExtra

import java.net.URLDecoder

class ListOfFeatureFragment : PaginatedListFragment<ListItem>() {

    companion object {
        fun newInstance(title: String, values: String): ListOfFeatureFragment {
            val args = Bundle()
            args.putString("title", title)
            args.putString("values", values)

            val fragment = ListOfFeatureFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * mutableMapOf keeps insertion order, so rows appear in input order; a repeated key keeps its
     * last value but stays in its first position.
     */
    private val values: MutableMap<String, String> = mutableMapOf()
    val items: MutableList<ListItem> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.setTitle(arguments?.getString("title"))
        // Parse data
        val input = arguments?.getString("values")
        if (input != null) {
            // Example: "Guide=a%2Fb.pdf;Intro=x" gives Guide -> a/b.pdf and Intro -> x; an entry
            // without "=" is skipped.
            val inputList = input.split(";")
            for (inputElement in inputList) {
                val parts = inputElement.split("=")
                if (parts.size > 1) values[parts[0]] = URLDecoder.decode(parts[1], "UTF-8")
            }
        }

        adapter = object : GenericAdapter<ListItem>(requireContext()) {
            override fun getLayoutId(position: Int, obj: ListItem): Int {
                return R.layout.list_item_view
            }

            override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
                return ListItemViewHolderFactory.ListItemViewHolder(view, true)
            }

            override fun onItemClick(position: Int) {
                // position indexes the fragment's items list, the same list loadData fills and
                // hands to notifyList.
                val item = items[position]
                // Unlinkable items, and linkable ones that are neither PDF nor YouTube URLs, do
                // nothing on click.
                if (item.isItemLinkable()) {
                    if (item.isPdfUrl()) {
                        val activity = requireActivity()
                        // A negative request code means no result is delivered back, so this acts
                        // like a plain activity start.
                        activity.startActivityForResult(
                                Intent(activity, DocumentPdfActivity::class.java).also {
                                    it.addExtra("title", item.title)
                                    it.addExtra("url", item.action)
                                }, -1, null
                        )
                    } else if (item.isYoutubeUrl()) {
                        requireContext().openWebUrl(item.action!!)
                    }
                }
            }
        }

        presenter = object : PaginatedListContract.Presenter<ListItem> {
            // All data is local, so paging never advances: pageLoaded stays 0 and lastPage is
            // null.
            private var mPageLoaded = 0
            override val pageLoaded: Int
                get() = mPageLoaded
            override val lastPage: Page? = null

            override fun resetPaging() {
                mPageLoaded = 0
            }

            override fun loadData(nameText: String) { }

            override fun deleteItems(items: List<ListItem>) { }

            override fun loadData(filters: List<ListFilter>?) {
                // Rebuilds items from values on every call and ignores filters, so repeated loads
                // do not duplicate rows.
                items.clear()

                if (values.isNotEmpty()) {
                    values.forEach {
                        // Entries with a blank key or value are dropped; the action is trimmed, so
                        // " x " becomes "x".
                        if (it.key.isNotBlank() && it.value.isNotBlank()) {
                            items.add(ListItem(title = it.key, action = it.value.trim()))
                        }
                    }
                }

                // Updates the counter title and the empty view before handing the list to the
                // adapter.
                setListTitle(items.size, R.string.list_counter_title)
                setEmptyListVisibility(items.isEmpty())
                notifyList(items)
            }
        }
    }
}
