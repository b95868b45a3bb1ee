/*
 * Creates and binds RecyclerView view holders for a list of FormDataListItem. create treats the
 * view type as a layout resource id: the date header layout gets a holder that shows the header
 * title, and every other type gets a report holder. Both holders implement GenericAdapter.Binder,
 * so the adapter fills them by calling bind with the item.
 */
package com.jalrilio.openbleam.forest.data

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.openbleam.features.list.GenericAdapter
import com.jalrilio.openbleam.forest.R
import com.jalrilio.openbleam.services.common.utils.DateUtils

object FormDataViewHolderFactory {

    /**
     * Unknown view types fall back to ReportViewHolder rather than failing.
     */
    fun create(context: Context, view: View, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.header_date_view -> {
                HeaderViewHolder(view)
            }
            R.layout.form_data_item_view -> {
                ReportViewHolder(context, view)
            }
            else -> {
                ReportViewHolder(context, view)
            }
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), GenericAdapter.Binder<FormDataListItem> {

        private val header = itemView.findViewById<TextView>(R.id.header_textView)

        override fun bind(position: Int, data: FormDataListItem) {
            header.text = data.headerTitle
        }
    }

    /**
     * context is needed for locale-aware date formatting.
     */
    class ReportViewHolder(private val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView), GenericAdapter.Binder<FormDataListItem> {

        private val name = itemView.findViewById<TextView>(R.id.item_name_textView)
        private val detail = itemView.findViewById<TextView>(R.id.item_detail_textView)
        /**
         * Shown for items that are not yet synced.
         */
        private val layoutNotSynced = itemView.findViewById<ViewGroup>(R.id.layout_not_synced)

        @SuppressLint("SetTextI18n")
        override fun bind(position: Int, data: FormDataListItem) {
            name.text = data.data?.advancedName

            // A null or empty creationDate gives ""; otherwise the value is parsed as a UTC
            // date-time and then formatted.
            var dateString = data.data?.creationDate?.run {
                if (isNotEmpty()) {
                    DateUtils.getFormattedDate(context, DateUtils.convertUtcDateTimeToDate(this))
                } else ""
            } ?: ""

            // For example, an empty date with names "Ann" and null gives " - Ann ".
            detail.text = "$dateString - ${data.data?.userFirstName ?: ""} ${data.data?.userLastName ?: ""}"
            // Hidden only when isSynced is true; false, null or missing data shows it.
            layoutNotSynced.visibility = data.data?.isSynced?.run {
                if (this) View.GONE else View.VISIBLE
            } ?: View.VISIBLE
        }
    }
}
