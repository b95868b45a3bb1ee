/*
 * Shows the scan history in a RecyclerView, keeping a full list of scans and a filtered list that
 * rows are bound from. setData replaces both lists while holding a lock on the adapter.
 * ScanHistoricFilter copies the full list under the same lock, keeps scans whose thing name
 * contains the typed text, and publishResults swaps that result in as the filtered list. Each bind
 * builds a popup menu and click listeners: delete and share go to the presenter. Tapping the texts
 * or a retry layout hides the keyboard and, after a short pause on a background thread, publishes
 * a ShowSplashEvent with the scan's ubcode on RxBus.
 */
package com.jalrilio.openbleam.features.scan_historic

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import com.jalrilio.mdk.adele.Adele
import com.jalrilio.openbleam.R
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.event.ShowSplashEvent
import com.jalrilio.openbleam.features.image.loadBleam
import com.jalrilio.openbleam.features.utils.DialogUtils
import com.jalrilio.openbleam.services.common.data.model.Scan
import com.jalrilio.openbleam.services.common.utils.DateUtils

class ScanHistoricListAdapter(private val mActivity: Activity, private val mPresenter: ScanHistoricContract.Presenter?) : RecyclerView.Adapter<ScanHistoricListAdapter.ViewHolder>(), Filterable {

    /**
     * Holds one row's views; popup is only assigned in onBindViewHolder, so the more icon depends
     * on a bind having run first.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textViewTitle: TextView = view.findViewById(R.id.textView_title)
        val textViewDate: TextView = view.findViewById(R.id.textView_date)
        val imageViewTag: ImageView = view.findViewById(R.id.imageView_tag)
        val imageViewMore: ImageView = view.findViewById(R.id.imageView_more)
        val layoutTexts: View = view.findViewById(R.id.layout_texts)
        val layoutRetryOnline: View = view.findViewById(R.id.layout_action_retry_online)
        val layoutRetryOffline: View = view.findViewById(R.id.layout_action_retry_offline)

        var popup: PopupMenu? = null

        init {
            // The lambda reads popup at click time, so it shows whichever menu the latest bind
            // created for this holder.
            imageViewMore.setOnClickListener { popup!!.show() }
        }
    }

    /**
     * mItems is the unfiltered source, while getItemCount and onBindViewHolder read only
     * mFilteredItems.
     */
    private var mItems: MutableList<Scan>? = ArrayList()
    private var mFilteredItems: MutableList<Scan>? = ArrayList()

    fun setData(scans: List<Scan>) {
        // Shares the adapter lock with the copy in performFiltering, which runs on a worker
        // thread, so a filter never copies mItems while it is half cleared.
        synchronized(this) {
            if (mItems == null) {
                mItems = ArrayList()
            }
            mItems!!.clear()

            if (mFilteredItems == null) {
                mFilteredItems = ArrayList()
            }
            mFilteredItems!!.clear()

            mItems!!.addAll(scans)
            mFilteredItems!!.addAll(scans)
        }
        // Both lists now hold the same scans, so any earlier filter text is not applied to the new
        // data.
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return ScanHistoricFilter()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.scan_historic_list_row, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions index the filtered list, not mItems.
        val scan = mFilteredItems!![position]

        // Both retry layouts are hidden first because a recycled holder may keep the visibility of
        // another kind of row; each branch then shows exactly one.
        holder.layoutRetryOnline.visibility = View.GONE
        holder.layoutRetryOffline.visibility = View.GONE
        // Wrong scans get the offline background, an error title, the placeholder image and a menu
        // whose only handled action is delete.
        if (scan.isWrongScan) {
            holder.itemView.setBackgroundColor(mActivity.resources.getColor(R.color.background_offline))
            holder.textViewTitle.setText(R.string.scan_historic_error_offline_scan)
            holder.imageViewTag.setImageResource(R.drawable.ic_bleam_placeholder_grey_24dp)
            holder.imageViewTag.setOnClickListener(null)
            holder.layoutRetryOffline.visibility = View.VISIBLE
            holder.popup = PopupMenu(mActivity, holder.imageViewMore)
            holder.popup?.menuInflater?.inflate(R.menu.scan_historic_offline_item_popup_menu, holder.popup!!.menu)
            holder.popup?.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_delete -> {
                        deleteScanMenuAction(scan)
                        return@setOnMenuItemClickListener false
                    }
                    else -> return@setOnMenuItemClickListener false
                }
            }
        } else {
            holder.itemView.setBackgroundColor(mActivity.resources.getColor(R.color.white))
            // Falls back to an empty title when there is no thing or name; the same value is
            // passed to shareScan.
            val thingName = scan.thing?.name ?: ""
            holder.textViewTitle.text = thingName
            val imageHref = scan.bleam?.imageHref
            // Only a non-empty image href opens the detail screen; otherwise the listener is
            // cleared so a recycled row cannot open an earlier scan's image.
            if (! TextUtils.isEmpty(imageHref)) {
                holder.imageViewTag.loadBleam(imageHref, false)
                holder.imageViewTag.setOnClickListener {
                    val intent = Intent(mActivity, TagImageDetailActivity::class.java)
                    intent.putExtra(TagImageDetailActivity.EXTRA_IMAGE_URL, imageHref)
                    mActivity.startActivity(intent)
                    mActivity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out)
                }
            } else {
                holder.imageViewTag.setImageResource(R.drawable.ic_bleam_placeholder_grey_24dp)
                holder.imageViewTag.setOnClickListener(null)
            }
            holder.layoutRetryOnline.visibility = View.VISIBLE
            holder.popup = PopupMenu(mActivity, holder.imageViewMore)
            holder.popup?.menuInflater?.inflate(R.menu.scan_historic_item_popup_menu, holder.popup!!.menu)
            holder.popup?.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_delete -> deleteScanMenuAction(scan)
                    R.id.action_share -> mPresenter?.shareScan(mActivity, holder.imageViewTag, thingName)
                }
                // Both menus return false, so the click is not reported as handled.
                return@setOnMenuItemClickListener false
            }
        }
        // The same three tap targets lead to the splash for wrong and normal scans alike.
        holder.layoutRetryOnline.setOnClickListener { showSplashOfUbCode(scan) }
        holder.layoutRetryOffline.setOnClickListener { showSplashOfUbCode(scan) }
        holder.layoutTexts.setOnClickListener { showSplashOfUbCode(scan) }
        holder.textViewDate.text = DateUtils.getFormattedDate(mActivity, scan.updatedDate)
    }

    private fun deleteScanMenuAction(scan: Scan) {
        // The scan is deleted only when the user picks yes; no just dismisses the dialog.
        DialogUtils.showAlert(mActivity, R.string.scan_historic_delete_alert_title, R.string.scan_historic_delete_alert_message,
                R.string.common_button_yes, DialogInterface.OnClickListener { _, _ -> mPresenter?.deleteScan(mActivity, scan) },
                R.string.common_button_no, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
    }

    private fun showSplashOfUbCode(scan: Scan) {
        val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm != null) {
            // When nothing has focus, a new View's window token is used instead.
            imm.hideSoftInputFromWindow((mActivity.currentFocus ?: View(mActivity)).windowToken, 0)
        }
        // Short delay so the keyboard is hidden before the splash is shown
        val thread = object : Thread() {
            override fun run() {
                try {
                    // The 200 ms wait runs on its own thread, so the UI thread is not blocked and
                    // the event is published off the main thread.
                    Thread.sleep(200)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                RxBus.publish(ShowSplashEvent(scan.bleam!!.ubcode))
            }
        }
        thread.start()
    }

    override fun getItemCount(): Int {
        // Reports zero rows while no filtered list is set.
        if (mFilteredItems == null) return 0
        return mFilteredItems!!.size
    }

    /**
     * getFilter returns a new instance on each call.
     */
    inner class ScanHistoricFilter : Filter() {

        private val filteredList = ArrayList<Scan>()

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            LOG.d("performFiltering(%s)", constraint)

            val results = FilterResults()
            // Filters a copy taken under the lock, so setData can replace mItems during the loop.
            val items = synchronized(this@ScanHistoricListAdapter) { ArrayList(mItems!!) }

            // A null or empty constraint keeps every scan.
            if (constraint == null || constraint.isEmpty()) {
                filteredList.addAll(items)
            } else {
                // Example: "  Lamp " becomes "lamp", which matches a thing named "Desk LAMP";
                // scans without a thing match only when the pattern is empty.
                val filterPattern = constraint.toString().toLowerCase().trim { it <= ' ' }

                for (scan in items) {
                    val thingName = scan.thing?.name ?: ""
                    if (thingName.toLowerCase().contains(filterPattern))
                        filteredList.add(scan)
                }
            }

            results.values = filteredList
            results.count = filteredList.size

            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            LOG.d()

            // Runs on the main thread; the returned list object itself becomes the filtered list
            // the rows read.
            mFilteredItems = results?.values as MutableList<Scan>
            notifyDataSetChanged()
        }
    }


    companion object {
        /**
         * Shared by all adapter and filter instances for the debug lines above.
         */
        private val LOG = Adele.getLogger(ScanHistoricListAdapter::class.java.name)
    }
}
