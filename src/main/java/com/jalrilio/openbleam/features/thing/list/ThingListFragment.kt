/*
 * Shows a paged list of Things for one workspace and builds each server query from three sources:
 * filters chosen by the user, a JSON filter and sort passed at launch, and the sort picked in a
 * popup menu. In onCreate the arguments are read, the adapter is set, and a presenter is installed
 * that owns paging. The presenter turns filtersFromUser into OpenBleamThingFilter entries in
 * filtersForQuery, then fetches from either the offline service or OpenBleamThing.getThings, 50
 * per page, and appends the results to items and the adapter. A filter event, a new sort or a
 * cleared sort each call resetPaging before loadData. Without that reset, loadData stops early
 * after the last page.
 */
package com.jalrilio.openbleam.features.thing.list

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.apollographql.apollo.api.Input
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.common.security.data.PrivilegeEnum
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.list.GenericAdapter
import com.jalrilio.openbleam.features.list.ListFilter
import com.jalrilio.openbleam.features.list.MainNameFilter
import com.jalrilio.openbleam.features.list.PaginatedListContract
import com.jalrilio.openbleam.features.list.PaginatedListFragment
import com.jalrilio.openbleam.features.list.contains
import com.jalrilio.openbleam.features.offline.OfflineFeature
import com.jalrilio.openbleam.features.thing.R
import com.jalrilio.openbleam.features.thing.detail.ThingDetailActivity
import com.jalrilio.openbleam.features.thing.list.filter.OnThingFiltersEvent
import com.jalrilio.openbleam.features.thing.list.filter.ThingAttributeFilter
import com.jalrilio.openbleam.features.thing.list.filter.ThingLabelFilter
import com.jalrilio.openbleam.features.thing.list.filter.ThingListFilterActivity
import com.jalrilio.openbleam.features.thing.list.filter.ThingPairingFilter
import com.jalrilio.openbleam.features.thing.list.filter.ThingUniqueIdFilter
import com.jalrilio.openbleam.features.thing.list.filter.unpairedFilter
import com.jalrilio.openbleam.features.thing.shape.list.ThingShapeListActivity
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.Pagination
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.auth.OpenBleamUser
import com.jalrilio.openbleam.services.common.OpenBleamServices
import com.jalrilio.openbleam.services.common.data.model.Thing
import com.jalrilio.openbleam.services.common.data.response.Page
import com.jalrilio.openbleam.services.common.ext.addExtra
import com.jalrilio.openbleam.services.common.ext.startActivityForResult
import com.jalrilio.openbleam.services.offline.service.thing.OpenBleamOfflineThing
import com.jalrilio.openbleam.services.thing.OpenBleamMetadataFilter
import com.jalrilio.openbleam.services.thing.OpenBleamSortDirection
import com.jalrilio.openbleam.services.thing.OpenBleamThing
import com.jalrilio.openbleam.services.thing.OpenBleamThingFilter
import com.jalrilio.openbleam.services.thing.OpenBleamThingSort
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URI

/**
 * Also listens for the sort popup menu, so clicks on its entries arrive in onMenuItemClick.
 */
class ThingListFragment :
        PaginatedListFragment<Thing>(),
        PopupMenu.OnMenuItemClickListener {
    /**
     * Every Thing loaded so far, across all pages, in load order. onItemClick indexes into it by
     * adapter position, so it must stay in step with what the adapter shows. resetPaging empties
     * it.
     */
    val items = mutableListOf<Thing>()

    private val mOpenBleamThing: OpenBleamThing = OpenBleamThing.getInstance()
    /**
     * Read once, when the fragment is constructed. When it is null, every privilege check below
     * evaluates to false.
     */
    private val mCurrentUser: OpenBleamUser? = OpenBleamAuth.getInstance().getCurrentUser()

    var tenant: String? = null
    /**
     * Stays null when the argument is missing or cannot be parsed as a URI.
     */
    var workspaceId: URI? = null
    /**
     * When non-empty, onCreate adds the unpaired filter. The value is also passed on to the detail
     * and shape screens.
     */
    var ubcodeForPairing: String? = null
    /**
     * Created in onViewCreated. onStart and onSortButtonClick use it, so they rely on the view
     * already existing.
     */
    private lateinit var mSortPopupMenu: PopupMenu

    /**
     * The AND list sent to the server. It persists between loadData calls and only shrinks through
     * removeIf or the clear in the filter-event handler.
     */
    val filtersForQuery = mutableListOf<OpenBleamThingFilter>()
    /**
     * Holds at most one entry when set from the menu, or the whole list decoded from the sort
     * argument.
     */
    private var mThingSort = mutableListOf<OpenBleamThingSort>()

    /**
     * Set to the name_like value of the last name filter seen while loadData counts filters.
     */
    var filterName: String? = null

    init {
        // The subscription is added to mDisposable, so it lives and ends with the rest of that
        // container.
        mDisposable.addAll(
            RxBus
                .listen(OnThingFiltersEvent::class.java)
                .subscribe { event ->
                    // The filter screen gives all the filters: those it removed leave the query.
                    filtersForQuery.clear()
                    // The order matters. New filters are stored first, then paging is reset so
                    // loadData neither returns early nor keeps old items. The load runs next, and
                    // the search field is synced last.
                    setFiltersFromUser(event.filters.toMutableList())
                    presenter?.resetPaging()
                    presenter?.loadData(getFiltersFromUser())
                    setFilterNameTitle()
                }
        )
    }

    companion object {
        /**
         * The tag comes from the companion object's toString.
         */
        internal val LOG: Logger = Adele.getLogger(this.toString())

        /**
         * Packs the launch values into arguments. onCreate reads each one back under the same key,
         * so the keys here and there must match.
         */
        fun newInstance(
                tenant: String?,
                workspaceId: String?,
                ubcodeForPairing: String?,
                filters: ArrayList<ListFilter>?,
                parameterFilter: String?,
                parameterSort: String?
        ): ThingListFragment {
            val fragment = ThingListFragment()
            val initArguments = Bundle()
            initArguments.putString("tenant", tenant)
            initArguments.putString("workspaceId", workspaceId)
            initArguments.putString("ubcode", ubcodeForPairing)
            // A null list here is read back as an empty list in onCreate.
            initArguments.putParcelableArrayList("LIST_FILTERS", filters)
            initArguments.putString("filter", parameterFilter)
            initArguments.putString("sort", parameterSort)
            fragment.arguments = initArguments
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tenant = arguments?.getString("tenant")
        // URI.create throws for a null or malformed string. Both cases are caught and workspaceId
        // stays null.
        try {
            workspaceId = URI.create(arguments?.getString("workspaceId"))

        } catch (e: Exception) {
            // Don't care
        }
        // Stores the raw JSON strings. loadData reads them back as parameterFilter and
        // parameterSort.
        setParameterFilter(arguments?.getString("filter"))
        setParameterSort(arguments?.getString("sort"))

        ubcodeForPairing = arguments?.getString("ubcode")

        val filters: ArrayList<ListFilter> = arguments?.getParcelableArrayList<ListFilter>("LIST_FILTERS")
                ?: ArrayList()
        setFiltersFromUser(filters)

        // An empty or missing tenant argument falls back to the services' tenant.
        if (tenant.isNullOrEmpty()) {
            tenant = OpenBleamServices.getTenant()
        }

        setAdapter(
            object : GenericAdapter<Thing>(requireContext()) {
                override fun getLayoutId(position: Int, obj: Thing): Int {
                    return R.layout.thing_list_item
                }

                override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
                    return ThingViewHolderFactory
                        .create(view, viewType, requireActivity())
                }

                // The position is used directly as an index into items. The detail screen gets the
                // tenant, the Thing id as a string, and the pairing ubcode.
                override fun onItemClick(position: Int) {
                    val thing = items[position]
                    activity?.startActivityForResult<ThingDetailActivity>(
                        Activity.RESULT_OK
                    ) {
                        addExtra("tenant", tenant)
                        addExtra("id", thing.id.toString())
                        addExtra("ubcode", ubcodeForPairing)
                    }
                }
            }
        )

        setPresenter(
            object : PaginatedListContract.Presenter<Thing> {
                override var lastPage: Page? = null
                // Sent as the first Pagination input. After a non-empty result it becomes
                // page.start + 1, so a response with start 0 makes the next request use 1.
                var mPageLoaded: Int = 0

                override val pageLoaded: Int
                    get() = mPageLoaded

                // Zeroes the filter counter and clears lastPage. A null lastPage is what lets the
                // next loadData call go through.
                override fun resetPaging() {
                    LOG.i()
                    mPageLoaded = 0
                    setFiltersCounter(0)
                    setFilterChipText()

                    lastPage = null
                    items.clear()
                }

                // Swaps the name filter in filtersFromUser for the typed text. With
                // [MainNameFilter("ab")] and the text "abc", the loop removes "ab" and adds "abc",
                // and flag is true, so nothing more is added. With the text "", the name filter is
                // just removed. With no name filter and the text "x", flag stays false, so one is
                // added after the loop.
                override fun loadData(nameText: String) {
                    LOG.i("nameText: $nameText")
                    try {
                        var flag: Boolean = false
                        // Iterate over a copy, the list is modified in the loop
                        filtersFromUser?.toList()?.forEach { listFilter ->
                            if (listFilter is MainNameFilter) {
                                flag = filtersFromUser?.remove(listFilter)!!
                                if (nameText.isNotEmpty()) {
                                    filtersFromUser?.add(
                                            MainNameFilter(nameText)
                                    )
                                }
                            }
                        }
                        if (!flag && nameText.isNotEmpty()) {
                            filtersFromUser?.add(
                                    MainNameFilter(nameText)
                            )
                        }

                        // A changed or cleared search must also remove the old name_like from the
                        // query filters, because loadData only ever adds to that list.
                        filtersForQuery.removeIf { f -> f.name_like != null }

                        loadData(getFiltersFromUser())

                    } catch (e: Exception) {
                        LOG.e(e)
                    }
                }

                // Builds the query from filtersFromUser; the filters argument only appears in the
                // log line.
                override fun loadData(filters: List<ListFilter>?) {
                    LOG.i("filters: ${filters}?.size")

                    // Once a page reports no next page, further calls do nothing until
                    // resetPaging.
                    if (lastPage != null && lastPage!!.hasNext.not()) {
                        return
                    }

                    // True only while launch JSON is present. doFinally clears it, so it applies
                    // to the first load that ends.
                    val shouldAddFilters = parameterFilter.isNullOrEmpty().not()

                    // Pairing filters are dropped on every call and then re-added only from
                    // filtersFromUser, so a pairing choice the user removed does not linger.
                    filtersForQuery.removeIf { filter -> filter.ubcode_exists != null }

                    // Keeps filtersForQuery free of duplicates, as judged by contains.
                    fun addIfNotPresent(filter: OpenBleamThingFilter) {
                        if (filtersForQuery.contains(filter).not()) {
                            filtersForQuery.add(filter)
                        }
                    }

                    //Filter on workspace
                    addIfNotPresent(
                        OpenBleamThingFilter(workspaceId = workspaceId)
                    )
                    if (shouldAddFilters) {
                        try {
                            // The JSON is parsed as one filter, and the entries of its AND list
                            // are copied in. A parse error is logged and the JSON is skipped.
                            val parameterFilter = Gson().fromJson<OpenBleamThingFilter>(
                                    parameterFilter,
                                    object : TypeToken<OpenBleamThingFilter>() {}.type
                            )
                            parameterFilter?.AND?.forEach { filter ->
                                addIfNotPresent(filter)
                            }
                        } catch (e: Exception) {
                            LOG.e(e)
                        }
                    }

                    //Add other filters
                    filtersFromUser?.forEach { listFilter ->
                        when (listFilter) {
                            is MainNameFilter -> {
                                addIfNotPresent(
                                    OpenBleamThingFilter(name_like = listFilter.text)
                                )
                            }
                            is ThingUniqueIdFilter -> {
                                addIfNotPresent(
                                    OpenBleamThingFilter(uniqueId_like = listFilter.text)
                                )
                            }
                            is ThingPairingFilter -> {
                                // A checkedId of 1 becomes ubcode_exists true; any other id
                                // becomes false. The mapping further down turns true into 1 and
                                // false into 2.
                                addIfNotPresent(
                                    OpenBleamThingFilter(ubcode_exists = listFilter.checkedId == 1)
                                )
                            }
                            is ThingAttributeFilter -> {
                                addIfNotPresent(
                                    OpenBleamThingFilter(
                                        metadata = OpenBleamMetadataFilter(
                                            key = listFilter.key,
                                            value = listFilter.value
                                        )
                                    )
                                )
                            }
                            is ThingLabelFilter -> {
                                addIfNotPresent(
                                    OpenBleamThingFilter(labels = listFilter.labels)
                                )
                            }
                        }

                    }

                    //Loop to update counter
                    setFiltersCounter(0)
                    filtersForQuery.forEach { filter ->
                        when {
                            filter.name_like != null -> {
                                filterName = filter.name_like
                                incrementFilterCounter()
                                if (shouldAddFilters) {
                                    filtersFromUser?.add(MainNameFilter(filter.name_like))
                                }
                            }
                            filter.uniqueId_like != null -> {
                                incrementFilterCounter()
                                if (shouldAddFilters) {
                                    filtersFromUser?.add(
                                            ThingUniqueIdFilter(
                                                    filter.uniqueId_like
                                            )
                                    )
                                }
                            }
                            filter.ubcode_exists != null -> {
                                incrementFilterCounter()
                                val pairedFilterValue = when (filter.ubcode_exists) {
                                    true -> 1
                                    false -> 2
                                    else -> 0
                                }
                                if (shouldAddFilters) {
                                    filtersFromUser?.add(
                                            ThingPairingFilter(pairedFilterValue)
                                    )
                                }
                            }
                            // A metadata filter taken from the JSON must carry both key and value,
                            // or the non-null assertions below throw.
                            filter.metadata != null -> {
                                incrementFilterCounter()
                                if (shouldAddFilters) {
                                    filtersFromUser?.add(
                                            ThingAttributeFilter(
                                                    key = filter.metadata?.key!!,
                                                    value = filter.metadata?.value!!
                                            )
                                    )
                                }
                            }
                        }
                    }

                    // Unlike the filter, the sort argument is not cleared in doFinally. It is
                    // reapplied on every load until the chip's close icon sets it to null. A JSON
                    // null leaves mThingSort unchanged.
                    if (parameterSort.isNullOrEmpty().not()) {
                        try {
                            val parameterSort: List<OpenBleamThingSort>? =
                                    Gson().fromJson(
                                            parameterSort,
                                            object : TypeToken<List<OpenBleamThingSort>>() {}.type
                                    )
                            if (parameterSort != null) {
                                mThingSort.clear()
                                mThingSort.addAll(parameterSort)
                            }
                        } catch (e: Exception) {
                            LOG.e(e)
                        }
                    }

                    // The offline path fetches the workspace's unpaired Things in one call. It
                    // uses none of filtersForQuery, mThingSort or mPageLoaded, and needs a
                    // non-null workspaceId.
                    if (OfflineFeature.isActivated()) {
                        OpenBleamOfflineThing()
                            .getUnpairedThingsOnWorkspace(workspaceId!!)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSuccess { things ->
                                items.addAll(things)
                                // The title shows the size of this result alone.
                                setListTitle(things.size, R.string.thing_list_counter_title)
                                setEmptyListVisibility(things.isEmpty())
                                notifyList(things.toMutableList())
                            }
                            .doOnSubscribe {
                                setLoadingIndicator(true)
                            }
                            .doOnError { throwable ->
                                LOG.e(throwable)
                                // On error the adapter gets an empty list and the empty view is
                                // shown before the dialog.
                                val result = mutableListOf<Thing>()
                                setEmptyListVisibility(result.isEmpty())
                                notifyList(result)
                                showDialogOnError(throwable)
                            }
                            .doFinally {
                                setLoadingIndicator(false)
                                // Drops the launch filter JSON so it is merged only once. The same
                                // step runs in both paths.
                                setParameterFilter(null)
                            }
                            .subscribe()
                    } else {
                        // Requests 50 Things starting at mPageLoaded, ANDing every entry of
                        // filtersForQuery, sorted by mThingSort.
                        mOpenBleamThing.getThings(
                                Pagination(
                                        Input.fromNullable(mPageLoaded),
                                        Input.fromNullable(50)
                                ),
                                OpenBleamThingFilter(
                                    AND = filtersForQuery
                                ),
                                mThingSort
                        )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSuccess { thingResponse ->
                                LOG.i()
                                // Stored so the next loadData can stop once hasNext is false.
                                lastPage = thingResponse.page

                                setListTitle(lastPage!!, R.string.thing_list_counter_title)

                                items.addAll(thingResponse.things)
                                // The adapter is handed the new page: it appends it to the earlier
                                // ones.
                                notifyList(thingResponse.things)

                                // Checks the total in items, not this page, so an empty later page
                                // does not show the empty view over earlier results.
                                if (items.isEmpty()) {
                                    setEmptyListVisibility(true)
                                    setEmptyListText(R.string.thing_list_empty)
                                } else {
                                    setEmptyListVisibility(false)
                                }

                                LOG.i("items: ${items.size}")
                                LOG.i("pageLoaded: $pageLoaded")
                                if (items.isNotEmpty()) {
                                    // Advances only when something has loaded, so an empty first
                                    // result keeps requesting from 0.
                                    mPageLoaded = thingResponse.page.start + 1
                                }
                            }
                            .doOnSubscribe { setLoadingIndicator(true) }
                            .doOnError { throwable ->
                                LOG.e(throwable)
                                val result = mutableListOf<Thing>()
                                setEmptyListVisibility(result.isEmpty())
                                notifyList(result)
                                showDialogOnError(throwable)
                            }
                            .doFinally {
                                setLoadingIndicator(false)
                                setParameterFilter(null)
                            }
                            .subscribe()
                    }
                }

                override fun deleteItems(items: List<Thing>) {
                    //Nothing to do
                }

            }
        )

        // In pairing mode the unpaired filter is added, unless the user already has a pairing
        // filter, which then takes precedence.
        if (ubcodeForPairing.isNullOrEmpty().not()) {
            if (contains(filtersFromUser!!, ThingPairingFilter::class).not()) {
                filtersFromUser?.add(unpairedFilter())
            }
        }

        // Filter and sort controls are offered only online, matching the offline path, which
        // ignores both.
        setFilterable(OfflineFeature.isActivated().not())
        setSortable(OfflineFeature.isActivated().not())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Anchors the sort menu on the inherited sort chip.
        mSortPopupMenu = PopupMenu(requireContext(), mSortChip)
        with(mSortPopupMenu) {
            menuInflater.inflate(R.menu.menu_thing_list_sort, menu)
            setOnMenuItemClickListener(this@ThingListFragment)
        }
        // Clearing the sort re-inflates the menu to drop the checked item. It also nulls
        // parameterSort so loadData does not restore the launch sort, then reloads from the first
        // page.
        mSortChip.setOnCloseIconClickListener {
            mSortChip.isCloseIconVisible = false
            with(mSortPopupMenu) {
                menu.clear()
                menuInflater.inflate(R.menu.menu_thing_list_sort, menu)
            }
            mThingSort.clear()
            parameterSort = null
            presenter?.resetPaging()
            presenter?.loadData()
        }

        val activated = OfflineFeature.isActivated()
        // The add button appears only online, and only for a user holding both MANAGE_WS_THINGS
        // and MANAGE_SHAPES on this workspace.
        val userHasPrivilege =
                    !activated && mCurrentUser?.hasWorkspacePrivilege(workspaceId, PrivilegeEnum.MANAGE_WS_THINGS) == true

        val userHasShapesPrivilege =  mCurrentUser?.hasWorkspacePrivilege(workspaceId, PrivilegeEnum.MANAGE_SHAPES) ?: false

        if (userHasPrivilege && userHasShapesPrivilege) {
            setFabButtonVisibility(userHasPrivilege)
            onFabClick(View.OnClickListener { showSelectionCreationDialog(activity) })
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs after onViewCreated, so the popup menu exists when the current sort is marked.
        initSortPopupMenuDefaultItem()
    }

    override fun onFilterButtonClick() {
        activity?.startActivityForResult<ThingListFilterActivity>(
            Activity.RESULT_OK
        ) {
            // Gives the filter screen the current user filters. The init block reloads when an
            // OnThingFiltersEvent arrives.
            addExtra("LIST_FILTERS", getFiltersFromUser())
        }
    }

    override fun onSortButtonClick() {
        super.onSortButtonClick()
        mSortPopupMenu.show()
    }

    /**
     * Puts the text of the last non-empty name filter into the search field. Each later match
     * overwrites the one before. With no such filter, the field is cleared.
     */
    private fun setFilterNameTitle()
    {
        var filterFlag = false
        filtersFromUser?.forEach { listFilter ->
            if (listFilter is MainNameFilter) {
                if (listFilter.text.isNullOrEmpty().not()) {
                    setSearchEditText(listFilter.text!!)
                    filterFlag = true
                }
            }
        }
        if (filtersFromUser?.size == 0 || filterFlag == false)
            clearSearchEditText()
    }

    /**
     * Bumps the shared counter by one and refreshes the chip text to match.
     */
    internal fun incrementFilterCounter() {
        setFiltersCounter(getFiltersCounter() + 1)
        setFilterChipText()
    }

    /**
     * Marks the menu item matching the first sort. Fields are checked in the order name, uniqueId,
     * creationDate. For the JSON [{"creationDate":"DESC"}], action_sort_creation_date_desc is
     * checked. The close icon shows for any non-empty sort, even when no item matched.
     */
    private fun initSortPopupMenuDefaultItem() {
        val firstSort = if (mThingSort.isEmpty()) null else mThingSort[0]
        val sortMenuItemId = when {
            firstSort == null -> null
            firstSort.name != null && firstSort.name == OpenBleamSortDirection.ASC -> R.id.action_sort_name_asc
            firstSort.name != null && firstSort.name == OpenBleamSortDirection.DESC -> R.id.action_sort_name_desc
            firstSort.uniqueId != null && firstSort.uniqueId == OpenBleamSortDirection.ASC -> R.id.action_sort_unique_id_asc
            firstSort.uniqueId != null && firstSort.uniqueId == OpenBleamSortDirection.DESC -> R.id.action_sort_unique_id_desc
            firstSort.creationDate != null && firstSort.creationDate == OpenBleamSortDirection.ASC -> R.id.action_sort_creation_date_asc
            firstSort.creationDate != null && firstSort.creationDate == OpenBleamSortDirection.DESC -> R.id.action_sort_creation_date_desc
            else -> null
        }
        if (sortMenuItemId != null) {
            mSortPopupMenu.menu.findItem(sortMenuItemId).isChecked = true
        }
        if (firstSort != null) {
            mSortChip.isCloseIconVisible = true
        }
    }

    /**
     * Replaces the whole sort with the single chosen entry. An unknown or null item returns false
     * and changes nothing; otherwise paging resets and data reloads.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        LOG.d()
        val sort: OpenBleamThingSort = when (item?.itemId) {
            R.id.action_sort_name_asc -> OpenBleamThingSort(name = OpenBleamSortDirection.ASC)
            R.id.action_sort_name_desc -> OpenBleamThingSort(name = OpenBleamSortDirection.DESC)
            R.id.action_sort_unique_id_asc -> OpenBleamThingSort(uniqueId = OpenBleamSortDirection.ASC)
            R.id.action_sort_unique_id_desc -> OpenBleamThingSort(uniqueId = OpenBleamSortDirection.DESC)
            R.id.action_sort_creation_date_asc -> OpenBleamThingSort(creationDate = OpenBleamSortDirection.ASC)
            R.id.action_sort_creation_date_desc -> OpenBleamThingSort(creationDate = OpenBleamSortDirection.DESC)
            else -> null
        } ?: return false
        mThingSort.clear()
        mThingSort.add(sort)
        if (item != null) {
            item.isChecked = item.isChecked.not()
        }
        mSortChip.isCloseIconVisible = true
        presenter?.resetPaging()
        presenter?.loadData()
        return true
    }

    /**
     * The privilege is checked again here before the dialog is built. The dialog offers one
     * choice, and index 0 opens the shape list with the tenant, workspace and ubcode. It is not
     * shown when the activity is finishing.
     */
    private fun showSelectionCreationDialog(activity: Activity?) {
        activity?.let {
            val userHasPrivilege =
                mCurrentUser?.hasWorkspacePrivilege(workspaceId, PrivilegeEnum.MANAGE_SHAPES) == true

            if (userHasPrivilege) {
                val queryOptions = MaterialAlertDialogBuilder(it).apply {
                    setTitle(R.string.things_add_title)
                    setItems(
                        arrayOf(
                            it.getString(R.string.things_add_from_shape)
                        )
                    ) { _, value ->
                        when (value) {
                            0 -> it.startActivityForResult<ThingShapeListActivity>(
                                    Activity.RESULT_OK
                            ) {
                                addExtra("tenant", tenant)
                                addExtra("workspaceId", workspaceId.toString())
                                addExtra("ubcode", ubcodeForPairing)
                            }
                        }
                    }
                }
                if (!it.isFinishing) {
                    queryOptions.show()
                }
            }
        }
    }
}
