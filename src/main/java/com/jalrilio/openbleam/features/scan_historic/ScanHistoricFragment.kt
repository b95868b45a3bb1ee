/*
 * Shows the stored scans as a filterable list with a title count, a delete-all button,
 * swipe-to-refresh, and loading and empty states, acting as the view half of ScanHistoricContract.
 * Scan added and updated events from ServiceRxBus make the presenter reload the list. Scan delete
 * events pass their thingId to the presenter. The presenter answers through notifyList and the
 * visibility setters. Views are bound in onCreateView, the adapter is attached in onViewCreated,
 * and the presenter is started in onStart, so presenter callbacks that touch views rely on that
 * order.
 */
package com.jalrilio.openbleam.features.scan_historic

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.features.core.BaseFragment
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.utils.DialogUtils
import com.jalrilio.openbleam.services.common.data.model.Scan
import com.jalrilio.openbleam.services.common.event.ServiceRxBus
import com.jalrilio.openbleam.services.scan.event.OnScanAddedEvent
import com.jalrilio.openbleam.services.scan.event.OnScanUpdatedEvent
import com.jalrilio.openbleam.services.scan.event.DeleteScanEvent

class ScanHistoricFragment : BaseFragment<ScanHistoricContract.Presenter>(),
        View.OnClickListener, ScanHistoricContract.View {

    companion object {
        private val LOG: Logger = Adele.getLogger(ScanHistoricFragment::class.java.name)
    }

    // GUI
    private var mTitleTextView: TextView? = null
    private var mFilterImageButton: ImageButton? = null
    private var mDeleteImageButton: ImageButton? = null
    private var mEditTextFilter: EditText? = null
    private var mAdapter: ScanHistoricListAdapter? = null
    private var mProgressBar: ProgressBar? = null
    private var mEmptyListView: View? = null
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    private var mRecyclerView: RecyclerView? = null
    private var mToolBarView: View? = null

    /**
     * Subscriptions are made when the fragment is constructed, before any view exists. Each
     * handler hops to the UI thread through activity, so an event that arrives while the fragment
     * is detached is dropped.
     */
    init {
        mDisposable.addAll(
                // Add
                ServiceRxBus.listen(OnScanAddedEvent::class.java).subscribe {
                    activity?.runOnUiThread {
                        mPresenter?.getAllScans()
                    }
                },
                // Update
                ServiceRxBus.listen(OnScanUpdatedEvent::class.java).subscribe {
                    activity?.runOnUiThread {
                        mPresenter?.getAllScans()
                    }
                },
                // Delete
                ServiceRxBus.listen(DeleteScanEvent::class.java).subscribe {
                    activity?.runOnUiThread {
                        // Only the deleted scan is removed, by the event's thingId, rather than
                        // reloading the whole list.
                        mPresenter?.deleteScanViaThingId(it.thingId)
                    }
                }
        )
    }
    
    // Fragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Root view
        val view = inflater.inflate(R.layout.scan_historic_frag, container, false)

        // Top bar
        mToolBarView = view.findViewById(R.id.layout_scans_toolbar)
        mTitleTextView = view.findViewById(R.id.textView_title)
        mDeleteImageButton = view.findViewById(R.id.imageButton_delete)
        mDeleteImageButton?.setOnClickListener(this)
        mFilterImageButton = view.findViewById(R.id.imageButton_filter)
        mFilterImageButton?.setOnClickListener(this)

        // Filter view
        mEditTextFilter = view.findViewById(R.id.editText_filter)
        // The close icon sits in the right slot, index 2 of compoundDrawables (left, top, right,
        // bottom), which is the slot the touch listener below measures.
        mEditTextFilter?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_black_24dp, 0)
        mEditTextFilter?.addTextChangedListener(FilterTextWatcher())
        mEditTextFilter?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Tap on the right-hand close icon hides and clears the filter
                val rawX = event.x
                // event.x is relative to the field, so with a width of 400 and an icon 48 wide,
                // any release at x of 352 or more hides and clears the filter.
                if (rawX >= mEditTextFilter?.width!! - mEditTextFilter?.compoundDrawables!![2].bounds.width()) {
                    setFilterTextViewVisibility(false)
                    mEditTextFilter?.setText("")
                }
            }
            // Returning false leaves the touch unconsumed, so the EditText still handles focus and
            // cursor placement.
            false
        }

        // Scan list view
        mProgressBar = view.findViewById(R.id.progressbar_list)
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        mEmptyListView = view.findViewById(R.id.layout_empty_list)
        mRecyclerView = view.findViewById(R.id.recyclerView_scan_historic)
        mLayoutManager = LinearLayoutManager(activity)
        mRecyclerView?.layoutManager = mLayoutManager
        handleBackPressed(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter gets the presenter as it stands at this point.
        mAdapter = ScanHistoricListAdapter(requireActivity(), mPresenter)
        mRecyclerView?.adapter = mAdapter
        mRecyclerView?.setHasFixedSize(true)
        // A swipe only asks for a reload. The spinner is switched off again in notifyList.
        mSwipeRefreshLayout?.setOnRefreshListener { mPresenter?.getAllScans() }
    }

    override fun onStart() {
        super.onStart()
        // The presenter is restarted with a context each time the fragment becomes visible.
        mPresenter?.start(requireContext())
    }

    override fun onPause() {
        super.onPause()
        mEditTextFilter?.clearFocus()
    }

    override fun onDestroy() {
        // The presenter is told first, before the fragment's own teardown runs.
        mPresenter?.onDestroy()
        super.onDestroy()
    }

    private fun handleBackPressed(rootView: View) {
        // The root must be focusable and focused in touch mode to receive key events such as back
        // at all.
        rootView.isFocusableInTouchMode = true
        rootView.requestFocus()
        rootView.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK && mEditTextFilter?.visibility == View.VISIBLE) {
                setFilterTextViewVisibility(false)
            }
            // The key is never consumed, so back still reaches the default handling after the
            // filter is closed.
            false
        }
    }

    // OnClickListener

    override fun onClick(v: View) {
        when (v.id) {
            // Buttons only notify the presenter. The presenter decides what follows, for example
            // calling showDeleteAlert.
            R.id.imageButton_delete -> mPresenter?.onDeleteAllButton()
            R.id.imageButton_filter -> mPresenter?.onFilterButton()
        }
    }

    // VIEW LOGIC

    override fun showDeleteAlert() {
        LOG.d("showDeleteAlert()")
        // Yes runs the presenter's delete-all confirmation with a context. No only dismisses the
        // dialog.
        DialogUtils.showAlert(activity, R.string.scan_historic_delete_all_alert_title, R.string.scan_historic_delete_all_alert_message,
                R.string.common_button_yes, DialogInterface.OnClickListener
        { _, _ -> mPresenter?.onDeleteAllConfirmation(requireContext()) },
                R.string.common_button_no, DialogInterface.OnClickListener
        { dialogInterface, _ -> dialogInterface.dismiss() })
    }

    // View

    fun setTitle(numberOfScans: Int) {
        // The count fills the formatted title string, e.g. 3 scans give that string with 3
        // inserted.
        mTitleTextView?.text = getString(R.string.scan_historic_title, numberOfScans)
    }

    override fun setFilterTextViewVisibility(visible: Boolean) {
        // The visibility is published on every call, even when it does not change, before the
        // views are swapped.
        RxBus.publish(OnScanHistoricFilterEvent(visible))
        // The filter field and the toolbar replace each other, so exactly one of them is shown
        // after either branch.
        if (visible) {
            mEditTextFilter?.visibility = View.VISIBLE
            mEditTextFilter?.requestFocus()
            mToolBarView?.visibility = View.GONE
        } else {
            mEditTextFilter?.visibility = View.GONE
            mEditTextFilter?.clearFocus()
            mToolBarView?.visibility = View.VISIBLE
        }
    }

    /**
     * Delete and filter buttons are always shown or hidden together.
     */
    override fun setActionButtonsVisibility(visible: Boolean) {
        if (visible) {
            mDeleteImageButton?.visibility = View.VISIBLE
            mFilterImageButton?.visibility = View.VISIBLE
        } else {
            mDeleteImageButton?.visibility = View.GONE
            mFilterImageButton?.visibility = View.GONE
        }
    }

    override fun showToast(msg: String, duration: Int) {
        Toast.makeText(requireContext(), msg, duration).show()
    }

    override fun setEmptyListVisibility(visible: Boolean) {
        // The empty view and the refresh layout, which holds the list, are kept mutually
        // exclusive.
        if (visible) {
            mEmptyListView?.visibility = View.VISIBLE
            mSwipeRefreshLayout?.visibility = View.GONE
        } else {
            mEmptyListView?.visibility = View.GONE
            mSwipeRefreshLayout?.visibility = View.VISIBLE
        }
    }

    override fun setLoadingIndicator(active: Boolean) {
        // The progress bar appears only when no swipe refresh is already spinning, so only one
        // indicator shows at a time. The !! requires onCreateView to have run.
        if (active && !mSwipeRefreshLayout!!.isRefreshing) {
            mProgressBar?.visibility = View.VISIBLE
        } else {
            mProgressBar?.visibility = View.GONE
        }
    }

    override fun notifyList(dataSet: List<Scan>) {
        LOG.d("notifyList(%s)", dataSet.size)
        // The adapter receives the full list. The title counts that list, not the filtered rows.
        mAdapter?.setData(dataSet)
        setTitle(dataSet.size)
        // This stops the swipe spinner started from the refresh listener.
        mSwipeRefreshLayout?.isRefreshing = false
    }

    private inner class FilterTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // The current field text is read rather than s. An empty field passes null to the
            // adapter's filter, and any other text is passed as is.
            if (TextUtils.isEmpty(mEditTextFilter?.text)) {
                mAdapter?.getFilter()?.filter(null)
            } else {
                mAdapter?.getFilter()?.filter(mEditTextFilter?.text)
            }
        }
    }
}
