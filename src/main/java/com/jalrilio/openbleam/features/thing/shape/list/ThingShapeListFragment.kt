/*
 * Shows a paged, filterable and sortable list of thing shapes from the thing service, and lets the
 * user create a thing from a chosen shape and pair it. onCreate reads the arguments and builds
 * both the adapter and an anonymous presenter, which turns the workspace, the user filters and
 * mThingShapeSort into one ThingShapeQuery and appends each fetched page to items. Filter events
 * from RxBus, sort menu picks and clearing the sort chip each reset paging before reloading,
 * because a reload stops early once the last page is known. The filter builder methods also bump
 * filtersCounter, so the counter is zeroed before every rebuild.
 */
package com.jalrilio.openbleam.features.thing.shape.list

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.apollographql.apollo.api.Input
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.list.GenericAdapter
import com.jalrilio.openbleam.features.list.ListFilter
import com.jalrilio.openbleam.features.list.MainNameFilter
import com.jalrilio.openbleam.features.list.PaginatedListContract
import com.jalrilio.openbleam.features.list.PaginatedListFragment
import com.jalrilio.openbleam.features.thing.R
import com.jalrilio.openbleam.features.thing.detail.OnPairingSuccessEvent
import com.jalrilio.openbleam.features.thing.detail.ThingDetailActivity
import com.jalrilio.openbleam.features.thing.shape.list.filter.OnThingShapeFiltersEvent
import com.jalrilio.openbleam.features.thing.shape.list.filter.ThingExternalIdFilter
import com.jalrilio.openbleam.features.thing.shape.list.filter.ThingShapeListFilterActivity
import com.jalrilio.openbleam.features.utils.DialogUtils
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.Pagination
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.SortDirection
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.ThingShapeFilter
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.ThingShapeQuery
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.ThingShapeSort
import com.jalrilio.openbleam.services.common.OpenBleamServices
import com.jalrilio.openbleam.services.common.data.model.Shape
import com.jalrilio.openbleam.services.common.data.response.Page
import com.jalrilio.openbleam.services.common.ext.addExtra
import com.jalrilio.openbleam.services.thing.OpenBleamThing
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URI

/**
 * The presenter is an anonymous object created in onCreate that reads and writes this fragment's
 * fields directly, so the fragment and presenter share items, filtersFromUser and mThingShapeSort.
 */
class ThingShapeListFragment : PaginatedListFragment<Shape>(), PopupMenu.OnMenuItemClickListener {

    companion object {

        /**
         * The logger is keyed by the companion object's toString value.
         */
        private val LOG: Logger = Adele.getLogger(this.toString())

        /**
         * Packs the values into the arguments under keys that onCreate reads back by the same
         * strings, so a key renamed in one place must be renamed in the other.
         */
        fun newInstance(
            tenant: String?,
            workspaceId: String?,
            ubcodeForPairing: String?,
            filters: ArrayList<ListFilter>?
        ): ThingShapeListFragment = ThingShapeListFragment().apply {
            arguments = Bundle().apply {
                putString("tenant", tenant)
                putString("workspaceId", workspaceId)
                putString("ubcode", ubcodeForPairing)
                putParcelableArrayList("LIST_FILTERS", filters)
            }
        }
    }

    var tenant: String? = null
    private lateinit var workspaceId: URI
    var ubcodeForPairing: String? = null
    private var filterName: String? = null
    /**
     * Holds every page loaded since the last reset, in load order; the adapter's item clicks index
     * into it.
     */
    val items = mutableListOf<Shape>()
    var mOpenBleamThing: OpenBleamThing = OpenBleamThing.getInstance()
    private lateinit var mSortPopupMenu: PopupMenu

    /**
     * Holds at most one sort, because onMenuItemClick clears it before adding; when empty, an
     * empty list is still sent with the query.
     */
    val mThingShapeSort = mutableListOf<ThingShapeSort>()

    /**
     * Subscribes when the fragment is constructed, and the subscription goes into mDisposable. On
     * a filter event it replaces the user filters, resets paging and reloads from page 0, then
     * syncs the search field with any name filter.
     */
    init {
        mDisposable.addAll(
            RxBus.listen(OnThingShapeFiltersEvent::class.java).subscribe { event ->
                setFiltersFromUser(event.filters.toMutableList())
                presenter?.resetPaging()
                presenter?.loadData(getFiltersFromUser())
                setFilterNameTitle()
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tenant = arguments?.getString("tenant")
        // A missing or malformed workspaceId is swallowed here and leaves workspaceId unassigned.
        try {
            workspaceId = URI.create(arguments?.getString("workspaceId"))
        } catch (e: Exception) {
            // Ignored
        }
        ubcodeForPairing = arguments?.getString("ubcode")

        // A missing filter list becomes an empty one, so filtersFromUser starts out non-null.
        val listFilters = arguments?.getParcelableArrayList<ListFilter>("LIST_FILTERS")
            ?: arrayListOf()
        setFiltersFromUser(listFilters)

        // Falls back to the service's tenant when no tenant argument was given or it is empty.
        if (tenant.isNullOrEmpty()) {
            tenant = OpenBleamServices.getTenant()
        }

        // Every row uses the same layout, and the view holders come from
        // ThingShapeViewHolderFactory.
        adapter = object : GenericAdapter<Shape>(requireContext()) {
            override fun getLayoutId(position: Int, obj: Shape): Int {
                return R.layout.thing_list_item
            }

            override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
                return ThingShapeViewHolderFactory.create(view, viewType, requireActivity())
            }

            // The position indexes items, which doOnSuccess grows together with the list it hands
            // to notifyList.
            override fun onItemClick(position: Int) {
                items[position].apply {
                    showSelectDialog(this)
                }
            }
        }

        presenter = object : PaginatedListContract.Presenter<Shape> {

            // Holds the page index for the next request: 0 after a reset, then advanced after each
            // non-empty load.
            var mPageLoaded = 0

            override var lastPage: Page? = null

            override val pageLoaded: Int
                get() = mPageLoaded

            // Also zeroes filtersCounter and refreshes the chip, because the next load rebuilds
            // the counter from the current filters.
            override fun resetPaging() {
                LOG.i()
                mPageLoaded = 0
                filtersCounter = 0
                setFilterChipText()
                lastPage = null
                items.clear()
            }

            // Replaces any MainNameFilter with one for nameText, or drops it when nameText is
            // empty. It loops over a copy made by toList, so removing from filtersFromUser inside
            // the loop is allowed. Example: with [MainNameFilter("a")] and "b", "a" is removed and
            // "b" added. With no name filter and "c", the block below adds one.
            override fun loadData(nameText: String) {
                LOG.i("nameText: $nameText")
                try {
                    var nameFilterExist = false
                    filtersFromUser?.toList()?.apply {
                        forEach { listFilter ->
                            if (listFilter is MainNameFilter) {
                                filtersFromUser?.run {
                                    nameFilterExist = remove(listFilter)
                                    if (nameText.isNotEmpty()) {
                                        filtersFromUser?.add(MainNameFilter(nameText))
                                    }
                                }
                            }
                        }
                    }
                    // Only adds a filter when none was replaced above, so a name filter is not
                    // added twice.
                    if (!nameFilterExist && nameText.isNotEmpty()) {
                        filtersFromUser?.apply {
                            add(MainNameFilter(nameText))
                        }
                    }

                    loadData(getFiltersFromUser())
                } catch (e: Exception) {
                    LOG.e(e)
                }

            }

            // The Disposable from subscribe is not kept, hence the suppression.
            @SuppressLint("CheckResult")
            override fun loadData(filters: List<ListFilter>?) {
                LOG.i("filters: $filters?.size")

                // Returns once a loaded page reports no next page; a null lastPage after a reset
                // lets loading go on.
                if (lastPage.let { it != null && !it.hasNext })
                    return

                // The counter restarts here because filterForName and filterForExternalId each add
                // one. One name filter plus one external id filter gives 2; the workspace filter
                // adds nothing.
                filtersCounter = 0
                var filtersList = arrayListOf<ThingShapeFilter?>()

                // Workspace filter
                filtersList.add(filterForWorkspace(workspaceId))

                // The sub-filters are built from the filtersFromUser field; the filters parameter
                // is only logged.
                filtersFromUser?.apply {
                    forEach { listFilter ->
                        when (listFilter) {
                            is MainNameFilter -> filtersList.add(
                                filterForName(
                                    listFilter.text
                                )
                            )
                            is ThingExternalIdFilter -> filtersList.add(
                                filterForExternalId(
                                    listFilter.text
                                )
                            )
                        }
                    }
                }

                // The collected sub-filters go into the second constructor field of an outer
                // ThingShapeFilter, and its first field is left absent.
                val lFilters = Input.fromNullable(filtersList)

                val thingShapeItemFilter =
                    Input.fromNullable(ThingShapeFilter(Input.absent(), lFilters))

                val sort = Input.fromNullable(mThingShapeSort)
                val page = Input.fromNullable(mPageLoaded)
                // The page size is fixed at 50, and the page index is mPageLoaded.
                val size = Input.fromNullable(50)
                val pagination = Input.fromNullable(Pagination(page, size))
                val query =
                    ThingShapeQuery(pagination, thingShapeItemFilter, sort)

                // Fetches on the io scheduler and delivers on the main thread, where the view
                // callbacks below run.
                mOpenBleamThing.getShapes(query)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        setLoadingIndicator(true)
                    }
                    .doOnError { throwable ->
                        LOG.e(throwable)
                        // On failure the list shows its empty state, notifyList gets an empty
                        // list, and an error dialog opens.
                        setEmptyListVisibility(true)
                        notifyList(arrayListOf())
                        showDialogOnError(throwable)
                    }
                    .doOnSuccess { thingsShapePage ->
                        LOG.i()

                        // lastPage is stored first, so the next loadData call can see hasNext and
                        // stop early.
                        lastPage = thingsShapePage.page
                        setListTitle(lastPage!!, R.string.thing_shape_list_counter_title)

                        // Appends the page to items, but notifyList gets only the new page.
                        items.addAll(thingsShapePage.items)
                        notifyList(thingsShapePage.items)
                        // Emptiness is judged on all accumulated items, so an empty later page
                        // keeps the earlier rows visible.
                        if (items.isEmpty()) {
                            setEmptyListVisibility(true)
                            setEmptyListText(R.string.thing_shape_list_empty)
                        } else {
                            setEmptyListVisibility(false)
                        }
                        LOG.i("items: ${items.size}")
                        LOG.i("pageLoaded: $pageLoaded")

                        if (items.isNotEmpty()) {
                            // The next request asks for the page after this one: a page with start
                            // 0 makes the next request page 1. It only advances while items is
                            // non-empty.
                            mPageLoaded = thingsShapePage.page.start + 1
                        }
                    }
                    .doFinally {
                        setLoadingIndicator(false)
                    }
                    .subscribe()
            }

            override fun deleteItems(items: List<Shape>) {
            }
        }

        // Turns on the base fragment's filter and sort controls.
        setFilterable(true)
        setSortable(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The popup is anchored to mSortChip, which only exists once the view is created, so it is
        // built here rather than in onCreate.
        mSortPopupMenu = PopupMenu(requireContext(), mSortChip)
        mSortPopupMenu.menuInflater.inflate(R.menu.menu_shape_list_sort, mSortPopupMenu.menu)
        mSortPopupMenu.setOnMenuItemClickListener(this)

        // Clearing the sort hides the close icon and re-inflates the menu so no item stays
        // checked. It then drops the sort and reloads from page 0.
        mSortChip.setOnCloseIconClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mSortChip.isCloseIconVisible = false
                mSortPopupMenu.menu.clear()
                mSortPopupMenu.menuInflater.inflate(
                    R.menu.menu_shape_list_sort,
                    mSortPopupMenu.menu
                )
                mThingShapeSort.clear()
                presenter?.resetPaging()
                presenter?.loadData()
            }
        })
    }

    /**
     * A negative request code means no result comes back to this activity. The edited filters
     * return as an OnThingShapeFiltersEvent, which the init block handles.
     */
    override fun onFilterButtonClick() {
        activity?.apply {
            startActivityForResult(
                Intent(this, ThingShapeListFilterActivity::class.java).apply {
                    addExtra("LIST_FILTERS", getFiltersFromUser())
                }, -1, null)
        }
    }

    override fun onSortButtonClick() {
        super.onSortButtonClick()
        mSortPopupMenu.show()
    }

    /**
     * Puts the text of a non-empty name filter into the search field; if several qualify, the last
     * one wins. With no such filter, the field is cleared.
     */
    private fun setFilterNameTitle() {
        var nameFilterExist = false
        filtersFromUser?.apply {
            forEach { listFilter ->
                if (listFilter is MainNameFilter) {
                    var filterText = listFilter.text
                    if (!filterText.isNullOrEmpty()) {
                        setSearchEditText(filterText)
                        nameFilterExist = true
                    }
                }
            }
        }
        if (filtersFromUser?.size == 0 || !nameFilterExist) {
            clearSearchEditText()
        }
    }

    /**
     * Also stores the name in filterName and counts the filter. The name goes in the thirteenth
     * constructor position, and every other field is absent.
     */
    fun filterForName(name: String?): ThingShapeFilter {
        filterName = name

        incrementFilterCounter()

        return ThingShapeFilter(Input.absent(), Input.absent(), Input.absent(), Input.absent(), Input.absent(),
            Input.absent(), Input.absent(), Input.absent(), Input.absent(), Input.absent(), Input.absent(),
            Input.absent(),
            Input.fromNullable(filterName)
        )
    }

    /**
     * Counts the filter and puts the text in the sixth constructor position.
     */
    fun filterForExternalId(text: String?): ThingShapeFilter {
        incrementFilterCounter()
        return ThingShapeFilter(Input.absent(), Input.absent(), Input.absent(), Input.absent(), Input.absent(),
            Input.fromNullable(text))
    }

    /**
     * Puts the workspace in the ninth constructor position and does not change filtersCounter.
     */
    fun filterForWorkspace(workspaceId: URI?): ThingShapeFilter {
        return ThingShapeFilter(Input.absent(), Input.absent(), Input.absent(), Input.absent(), Input.absent(),
            Input.absent(), Input.absent(), Input.absent(), Input.fromNullable(workspaceId))
    }

    /**
     * Refreshes the chip text after each increment, so the chip tracks the count as filters are
     * built.
     */
    private fun incrementFilterCounter() {
        filtersCounter = filtersCounter + 1
        setFilterChipText()
    }

    /**
     * Maps the menu id to a ThingShapeSort with one field set: name sorting uses the first
     * positional field, and the creation date items set modificationDate. An unknown id yields
     * null, which skips the block and returns false, so the click is not consumed.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        LOG.d()
        when (item?.itemId) {
            R.id.action_sort_name_asc -> ThingShapeSort(Input.fromNullable(SortDirection.ASC))
            R.id.action_sort_name_desc -> ThingShapeSort(Input.fromNullable(SortDirection.DESC))
            R.id.action_sort_external_id_asc -> ThingShapeSort(
                uniqueId = Input.fromNullable(
                    SortDirection.ASC
                )
            )
            R.id.action_sort_external_id_desc -> ThingShapeSort(
                uniqueId = Input.fromNullable(
                    SortDirection.DESC
                )
            )
            R.id.action_sort_creation_date_asc -> ThingShapeSort(
                modificationDate = Input.fromNullable(SortDirection.ASC)
            )
            R.id.action_sort_creation_date_desc -> ThingShapeSort(
                modificationDate = Input.fromNullable(SortDirection.DESC)
            )
            else -> null
        }?.let {
            // Replaces the current sort, toggles the item's check mark, shows the chip's close
            // icon and restarts paging from page 0.
            mThingShapeSort.clear()
            mThingShapeSort.add(it)
            item?.apply { isChecked = !isChecked }
            mSortChip.isCloseIconVisible = true
            presenter?.resetPaging()
            presenter?.loadData()
            return true
        }
        return false
    }

    /**
     * Asks for confirmation, naming the shape. On confirm it creates a thing from the shape in
     * workspaceId, passing ubcodeForPairing.
     */
    private fun showSelectDialog(shape: Shape) {
        DialogUtils.showAlert(
            requireContext(),
            R.string.things_create_and_pair_title,
            resources.getString(R.string.things_create_and_pair_message, shape.name),
            R.string.common_button_confirm,
            DialogInterface.OnClickListener { di, _ ->
                mOpenBleamThing.createThingFromShapeAndPair(workspaceId, shape.id, ubcodeForPairing)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { throwable ->
                        LOG.e(throwable)
                        // On failure only the error dialog shows; the confirm dialog is dismissed
                        // in doFinally whether the call succeeds or fails.
                        showDialogOnError(throwable)
                    }
                    .doOnSuccess { thing ->
                        activity?.finish()
                        // Publishes the pairing success event only for a non-empty code, then
                        // opens the new thing's detail screen, passing the tenant and the thing id
                        // as a string.
                        ubcodeForPairing?.apply {
                            if (!isNullOrEmpty()) {
                                RxBus.publish(OnPairingSuccessEvent(this))
                            }
                        }
                        activity?.startActivityForResult(
                            Intent(activity, ThingDetailActivity::class.java).apply {
                                addExtra("tenant", tenant)
                                addExtra("id", thing.id.toString())
                            }, -1, null)
                    }
                    .doAfterSuccess {
                        activity?.finish()
                    }
                    .doFinally {
                        di.dismiss()
                    }
                    .subscribe()
            },
            R.string.common_button_cancel,
            DialogInterface.OnClickListener { di, _ ->
                di.dismiss()
            }
        )
    }
}
