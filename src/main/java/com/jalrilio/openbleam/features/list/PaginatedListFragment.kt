/*
 * Shows a paged list in a RecyclerView whose data comes from a presenter and whose rows come from
 * a GenericAdapter. It also provides filter and sort chips, an export popup, a floating action
 * button and, when enabled by arguments, multi-select with a bottom-bar delete. onViewCreated
 * wires every listener and then calls resetPaging followed by loadData. The presenter answers
 * through notifyList, setLoadingIndicator, setEmptyListVisibility and setListTitle. Scrolling to
 * the end calls loadData again with filtersFromUser, so the adapter and presenter must be assigned
 * before the view is created.
 */
package com.jalrilio.openbleam.features.list

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.chip.Chip
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.features.core.R
import com.jalrilio.openbleam.features.utils.DialogUtils
import com.jalrilio.openbleam.services.common.data.response.Page
import com.jalrilio.openbleam.services.common.exception.AccessDeniedException
import com.jalrilio.openbleam.services.common.exception.AccountDisabledException
import com.jalrilio.openbleam.services.common.exception.OpenBleamNetworkException
import io.reactivex.disposables.CompositeDisposable

open class PaginatedListFragment<BasePaginatedListItem> : Fragment(), PaginatedListContract.View<BasePaginatedListItem> {

    companion object {
        private val LOG: Logger = Adele.getLogger(this.toString())
    }

    /**
     * Holds subscriptions tied to this fragment; onDestroy disposes it, so anything added here
     * stops when the fragment is destroyed.
     */
    protected val mDisposable = CompositeDisposable()

    /**
     * The setter is renamed on the JVM because the explicit setAdapter below would otherwise have
     * the same JVM signature as the generated property setter.
     */
    @set:JvmName("assignAdapter")
    var adapter: GenericAdapter<BasePaginatedListItem>? = null
    @set:JvmName("assignPresenter")
    var presenter: PaginatedListContract.Presenter<BasePaginatedListItem>? = null
    /**
     * Read once in onCreate from the arguments; it decides whether the item touch listener and the
     * bottom-bar delete menu are installed in onViewCreated.
     */
    private var isMultiSelectEnabled = false
    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var mSortChip: Chip
    /**
     * Set only by onFabClick; undoMultiSelection reads it, so onFabClick must run before any
     * multi-selection is undone.
     */
    private lateinit var fabListener: View.OnClickListener
    /**
     * Runtime multi-select state, separate from isMultiSelectEnabled; undoMultiSelection resets it
     * to false.
     */
    var isMultiSelect = false
    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * Only stored and exposed here; this class never passes it to the presenter.
     */
    protected var parameterFilter: String? = null
    private var isFilterable = false
    /**
     * Rendered into the filter chip label by setFilterChipText.
     */
    protected var filtersCounter = 0
    protected var parameterSort: String? = null
    private var isSortable = false
    private var exportFileName: String? = null
    private var popup: PopupMenu? = null
    /**
     * Passed to the presenter on every scroll-triggered page load.
     */
    protected var filtersFromUser: MutableList<ListFilter> = mutableListOf()

    /**
     * The JvmName prevents a clash with the getter the compiler generates for the parameterFilter
     * property; the same pattern applies to the renamed accessors below.
     */
    @JvmName("readParameterFilter")
    fun getParameterFilter(): String? {
        return parameterFilter
    }

    @JvmName("writeParameterFilter")
    fun setParameterFilter(parameterFilter: String?) {
        this.parameterFilter = parameterFilter
    }

    fun setAdapter(adapter: GenericAdapter<BasePaginatedListItem>?) {
        this.adapter = adapter
    }

    fun setPresenter(presenter: PaginatedListContract.Presenter<BasePaginatedListItem>?) {
        this.presenter = presenter
    }

    protected fun setFilterable(filterable: Boolean) {
        this.isFilterable = filterable
    }

    @JvmName("readFiltersCounter")
    protected fun getFiltersCounter() = filtersCounter

    @JvmName("writeFiltersCounter")
    fun setFiltersCounter(count: Int) {
        filtersCounter = count
    }

    @JvmName("readFiltersFromUser")
    fun getFiltersFromUser() = filtersFromUser

    @JvmName("writeFiltersFromUser")
    protected fun setFiltersFromUser(filters: MutableList<ListFilter>) {
        this.filtersFromUser = filters
    }

    @JvmName("readParameterSort")
    fun getParameterSort(): String? {
        return parameterSort
    }

    @JvmName("writeParameterSort")
    protected fun setParameterSort(s: String?) {
        parameterSort = s
    }

    protected fun setSortable(isSortable: Boolean) {
        this.isSortable = isSortable
    }

    protected fun setExportFileName(fileName: String?) {
        exportFileName = fileName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val extras = arguments
        // Falls back to false when there are no arguments or the key is absent.
        isMultiSelectEnabled = extras?.getBoolean("EXTRA_MULTI_SELECT_ENABLED", false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.paginated_list_frag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Kept in a field so the scroll listener can read child, first-visible and total counts.
        mLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView_pagined_list).layoutManager = mLayoutManager

        // Loads the next page once the end of the list is reached while scrolling down
        requireView().findViewById<RecyclerView>(R.id.recyclerView_pagined_list).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Only downward scrolls can trigger a load. Example: with 10 children shown,
                    // the first at position 40 and 50 items, 40 + 10 >= 50, so the next page is
                    // requested.
                    if (dy > 0) {
                        val visibleItemCount = mLayoutManager!!.childCount
                        val firstVisbleItem = mLayoutManager!!.findFirstVisibleItemPosition()
                        val totalItemCount = mLayoutManager!!.itemCount
                        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                        // isRefreshing is driven by setLoadingIndicator, so it stops a second
                        // request while one is already in progress.
                        if (!swipeRefreshLayout.isRefreshing
                            && firstVisbleItem + visibleItemCount >= totalItemCount) {
                            presenter?.loadData(filtersFromUser)
                        }
                    }
                }
            }
        )

        // The RecyclerView picks up the adapter only here; an adapter assigned after this point is
        // not attached.
        requireView().findViewById<RecyclerView>(R.id.recyclerView_pagined_list).adapter = adapter
        val pagedListItemContext = requireContext()
        val imageView = requireView().findViewById<ImageView>(R.id.pagined_list_image_share)

        // The popup is anchored to the share image, which opens it on click.
        popup = PopupMenu(pagedListItemContext, imageView)
        popup?.menuInflater?.inflate(
            R.menu.list_action_popup_menu,
            popup!!.menu
        )


        popup?.setOnMenuItemClickListener(
            PopupMenu.OnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_share ->{
                        exportList()
                    }
                }
                // Returns false for every item, share included.
                return@OnMenuItemClickListener false
            }
        )

        requireView().findViewById<ImageView>(R.id.pagined_list_image_share).setOnClickListener {
            popup?.show()
        }

        // Shared by the list layout and the empty-state layout, so pulling either one restarts
        // paging from the first page; loadData gets no filter argument here.
        val refreshLayoutListener = {
            presenter?.resetPaging()
            presenter?.loadData()
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener {
            refreshLayoutListener()
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout_empty)?.setOnRefreshListener {
            refreshLayoutListener()
        }

        if (isMultiSelectEnabled) {
            // Item gestures are routed through ListItemClickListener bound to this fragment.
            requireView().findViewById<RecyclerView>(R.id.recyclerView_pagined_list).addOnItemTouchListener(RecyclerItemClickListener(context, requireView().findViewById(R.id.recyclerView_pagined_list),ListItemClickListener(this)))

            requireView().findViewById<BottomAppBar>(R.id.bottom_app_bar).fabCradleMargin = 0f
            requireView().findViewById<BottomAppBar>(R.id.bottom_app_bar).replaceMenu(R.menu.paginated_list_bottom_app_bar_menu)
            requireView().findViewById<BottomAppBar>(R.id.bottom_app_bar).setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.delete -> {
                        // Nothing is deleted when the adapter or its selection is null; the item
                        // is still reported as handled.
                        adapter?.selectedListItems?.let { items ->
                            presenter?.deleteItems(items)
                        }
                        true
                    }
                    else -> false
                }
            }

        }

        // Hidden in every mode at start; undoMultiSelection hides it again after a selection ends.
        requireView().findViewById<BottomAppBar>(R.id.bottom_app_bar).visibility = View.INVISIBLE

        requireView().findViewById<Chip>(R.id.chip_filter).setOnClickListener {
            onFilterButtonClick()
        }
        mSortChip = requireView().findViewById<Chip>(R.id.chip_sort).also {
            it.setOnClickListener {
                onSortButtonClick()
            }
        }

        // Runs after all listeners are attached; resetPaging comes first so the first request
        // starts from the beginning.
        presenter?.resetPaging()
        presenter?.loadData()
    }

    override fun onStart() {
        super.onStart()

        // The header is only ever made visible, and only here. setFilterable and setSortable must
        // therefore be called before onStart to have any effect.
        if (isFilterable || isSortable) {
            requireView().findViewById<HorizontalScrollView>(R.id.list_header_filter_layout).visibility = View.VISIBLE
        }
        if (isFilterable) {
            requireView().findViewById<Chip>(R.id.chip_filter).visibility = View.VISIBLE
        }
        if (isSortable) {
            requireView().findViewById<Chip>(R.id.chip_sort).visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        mDisposable.dispose()
        super.onDestroy()
    }

    override fun notifyList(dataSet: List<BasePaginatedListItem>) {
        // A pageLoaded of 0 means a fresh first page, so the items are replaced; any other value
        // appends. With no presenter the comparison is false, so the data is appended.
        if (presenter?.pageLoaded == 0) {
            adapter?.setItems(dataSet)
        } else {
            adapter?.addItems(dataSet)
        }

        // Both refresh layouts are cleared, because either one may have started the load.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout_empty)?.isRefreshing = false
    }

    override fun setLoadingIndicator(active: Boolean) {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = active
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout_empty)?.isRefreshing = active
    }

    /**
     * Exactly one of the two refresh layouts is shown; the other is GONE, so it takes no space.
     */
    override fun setEmptyListVisibility(visible: Boolean) {
        if (visible) {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout_empty)?.visibility = View.VISIBLE
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.visibility = View.GONE
        } else {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout_empty)?.visibility = View.GONE
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.visibility = View.VISIBLE
        }
    }

    open fun setEmptyListText(resid: Int) {
        view?.findViewById<TextView>(R.id.textView_empty_list)?.setText(resid)
    }

    open fun setFabButtonVisibility(visible: Boolean) {
        view?.findViewById<FloatingActionButton>(R.id.fab)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The listener is stored so undoMultiSelection can restore it after the FAB was repurposed
     * during selection.
     */
    open fun onFabClick(listener: View.OnClickListener) {
        fabListener = listener
        view?.findViewById<FloatingActionButton>(R.id.fab)?.setOnClickListener(fabListener)
    }

    override fun setListTitle(page: Page, resId: Int) {
        // resId must be a format string with one argument; page.total fills it.
        view?.findViewById<TextView>(R.id.recyclerView_pagined_title)?.text = context?.resources?.getString(resId, page.total)
        view?.findViewById<TextView>(R.id.recyclerView_pagined_title)?.visibility = View.VISIBLE
    }

    override fun setListTitle(total: Int, resId: Int) {
        view?.findViewById<TextView>(R.id.recyclerView_pagined_title)?.text = context?.resources?.getString(resId, total)
        view?.findViewById<TextView>(R.id.recyclerView_pagined_title)?.visibility = View.VISIBLE
    }

    /**
     * Clears the selection, hides the bottom bar, restores the add icon, and reattaches the stored
     * FAB listener.
     */
    open fun undoMultiSelection() {
        adapter?.resetSelectedItem()
        view?.findViewById<BottomAppBar>(R.id.bottom_app_bar)?.visibility = View.INVISIBLE
        isMultiSelect = false
        view?.findViewById<FloatingActionButton>(R.id.fab)?.setImageResource(R.drawable.ic_add_white_24dp)
        onFabClick(fabListener)
    }

    /**
     * Maps the three known exception types to their strings; any other throwable gets the
     * unknown-error text.
     */
    fun showDialogOnError(throwable: Throwable) {
        val title: Int
        val message: Int
        if (throwable is OpenBleamNetworkException) {
            title = R.string.error_connection_title
            message = R.string.error_no_connection_message
        } else if (throwable is AccessDeniedException) {
            title = R.string.error_unauthorized_title
            message = R.string.error_unauthorized_message
        } else if (throwable is AccountDisabledException) {
            title = R.string.error_account_disabled_title
            message = R.string.error_account_disabled_message
        } else {
            title = R.string.error_unknown_title
            message = R.string.error_unknown_message
        }

        // The OK button finishes the host activity, so every error shown here closes the screen.
        DialogUtils.showAlert(context, title, message, R.string.common_ok_button, DialogInterface.OnClickListener { _, _ -> activity?.finish() })
    }

    /**
     * Empty hook run by the filter chip; subclasses supply the behaviour.
     */
    open fun onFilterButtonClick() {

    }

    /**
     * Empty hook run by the sort chip.
     */
    open fun onSortButtonClick() {

    }

    open fun setFilterChipText() {
        // For example, a filtersCounter of 2 is formatted into the label as 2.
        view?.findViewById<Chip>(R.id.chip_filter)?.text = resources.getString(R.string.paginated_list_filter_text, filtersCounter)
    }

    /**
     * Requires the host to be a PaginatedListActivity; any other host causes a ClassCastException.
     */
    open fun setSearchEditText(text: String) {
        (activity as PaginatedListActivity<*>).setSearchEditText(text)
    }

    /**
     * Passes null to the activity to clear the search field.
     */
    open fun clearSearchEditText() {
        (activity as PaginatedListActivity<*>).setSearchEditText(null)
    }

    open fun setShareButtonVisibility(visible: Boolean) {
        view?.findViewById<ImageView>(R.id.pagined_list_image_share)?.visibility = if (visible) View.VISIBLE else View.GONE

    }

    private fun exportList() {
        // Export is offered only when the adapter holds at least one item; otherwise an alert
        // explains that the list is empty.
        if (adapter?.listItems != null && (adapter?.listItems!!.isNotEmpty())) {
            // Items wrapping a data object export that object; null values are skipped
            ExportListFeature.showBottomDialogChooser(
                requireActivity() as Activity,
                parentFragmentManager,
                adapter?.listItems!!.mapNotNull { item ->
                    if (item is BasePaginatedListItemContract) item.data() else item
                },
                presenter?.lastPage?.total?.toInt()?: 0,
                exportFileName
            )
        } else {
            DialogUtils.showAlert(
                context,
                R.string.paginated_list_export_dialog_title,
                R.string.paginated_list_export_message_empty
            )
        }
    }

    /**
     * Changes only the empty layout and leaves the main list as it is, unlike
     * setEmptyListVisibility, which toggles both.
     */
    open fun setEmptyLayoutVisibility(visibility: Int) {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout_empty)?.visibility = visibility
    }

}
