/*
 * Shows the offline event journal as a list, loading every stored event at once and marking
 * entries involved in a sync conflict. onCreate builds the adapter before the presenter. loadData
 * fetches events on the IO scheduler, fills the list on the main thread and publishes the event
 * count. Bus subscriptions made at construction reload the list when offline mode or offline data
 * change, and a conflict event marks the involved rows among the adapter's current items.
 */
package com.jalrilio.openbleam.features.offline.journal

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.list.GenericAdapter
import com.jalrilio.openbleam.features.list.ListFilter
import com.jalrilio.openbleam.features.list.PaginatedListContract
import com.jalrilio.openbleam.features.list.PaginatedListFragment
import com.jalrilio.openbleam.features.offline.OnOfflineDataMutatedEvent
import com.jalrilio.openbleam.features.offline.R
import com.jalrilio.openbleam.features.offline.sync.OfflineModeStateEvent
import com.jalrilio.openbleam.features.offline.sync.OfflineSyncConflictEvent
import com.jalrilio.openbleam.services.common.data.response.Page
import com.jalrilio.openbleam.services.common.exception.SyncConflictException
import com.jalrilio.openbleam.services.offline.OpenBleamOffline
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OfflineJournalFragment : PaginatedListFragment<OfflineJournalListItem>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAdapter()
        initPresenter()
    }

    /**
     * This runs before onCreate, so a mode or mutation event that arrives before initPresenter
     * finds presenter null and is ignored through the safe call.
     */
    init {
        mDisposable.addAll(
            RxBus.listen(OfflineModeStateEvent::class.java).subscribe {
                presenter?.loadData()
            },
            RxBus.listen(OnOfflineDataMutatedEvent::class.java).subscribe {
                presenter?.loadData()
            },
            RxBus.listen(OfflineSyncConflictEvent::class.java).subscribe { e ->
                showItemsInConflict(e.exception)
            }
        )
    }
    
    private fun initAdapter() {
        adapter = object : GenericAdapter<OfflineJournalListItem>(requireContext()) {
            override fun getLayoutId(position: Int, obj: OfflineJournalListItem): Int {
                return R.layout.event_list_item
            }

            override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
                return JournalViewHolderFactory.create(view, viewType, requireActivity())
            }

            override fun onItemClick(position: Int) {
            }
        }
    }

    private fun initPresenter() {
        // Paging state is never advanced and resetPaging does nothing, so each load replaces the
        // list with the full journal.
        presenter = object : PaginatedListContract.Presenter<OfflineJournalListItem> {
            override var lastPage: Page? = null
            override var pageLoaded = 0

            override fun resetPaging() { }

            override fun loadData(filters: List<ListFilter>?) {
                OpenBleamOffline().getAllEvent()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { setLoadingIndicator(true) }
                    .doOnSuccess { events ->
                        setListTitle(events.size, R.string.offline_journal_list_title)
                        setEmptyListVisibility(events.isEmpty())
                        if (events.isEmpty()) setEmptyLayoutVisibility(View.GONE)
                        notifyList(events.map { OfflineJournalListItem(it) }.toMutableList())
                        // This event carries the same count used for the list title, so other
                        // components can learn the journal size.
                        RxBus.publish(OfflineJournalFetchDataEvent(events.size))
                    }
                    .doFinally { setLoadingIndicator(false) }
                    .subscribe()
            }

            override fun deleteItems(items: List<OfflineJournalListItem>) { }

            override fun loadData(nameText: String) { }

        }
    }

    override fun onStart() {
        super.onStart()
        setShareButtonVisibility(true)
    }

    private fun showItemsInConflict(exception: SyncConflictException) {
        // blockingGet waits for the related events on whichever thread delivered the conflict
        // event.
        val events = OpenBleamOffline().getByRelation(exception.relationId).blockingGet()

        // The guilty check comes first, so the guilty event stays GUILTY even if it also belongs
        // to the relation. For example, guilty id 7 and relation ids 5, 7 and 9 mark 7 GUILTY and
        // 5 and 9 PARTNER. Rows that match neither keep their previous status.
        adapter?.listItems?.forEach { eventModel ->
            if (eventModel.data.id == exception.guiltyEventId) {
                eventModel.hasConflictStatus = ConflictErrorStatus.GUILTY
            } else if (events.find { it.id == eventModel.data.id } != null) {
                eventModel.hasConflictStatus = ConflictErrorStatus.PARTNER
            }
        }
        // Statuses were changed in place on the existing items, so a full refresh is needed to
        // redraw them.
        adapter?.notifyDataSetChanged()
    }
}
