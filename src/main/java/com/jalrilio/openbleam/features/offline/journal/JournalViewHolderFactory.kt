package com.jalrilio.openbleam.features.offline.journal

import android.app.Activity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.jalrilio.openbleam.features.list.GenericAdapter
import com.jalrilio.openbleam.features.offline.R
import com.jalrilio.openbleam.services.common.utils.DateUtils

object JournalViewHolderFactory {

    /**
     * Every journal row uses event_list_item, whatever the viewType.
     */
    fun create(view: View, viewType: Int, activity: Activity): RecyclerView.ViewHolder {
        return EventViewHolder(view, activity)
    }

    class EventViewHolder(itemView: View, private val activity: Activity) : RecyclerView.ViewHolder(itemView),
        GenericAdapter.Binder<OfflineJournalListItem> {

        private val textViewType: TextView = itemView.findViewById(R.id.textView_event_type)
        private val textViewDate: TextView = itemView.findViewById(R.id.textView_event_date)

        /**
         * The event's type and date; a row in a sync conflict is coloured by its part in it.
         */
        override fun bind(position: Int, data: OfflineJournalListItem) {
            textViewType.text = data.data.type
            textViewDate.text = DateUtils.getFormattedDate(activity, data.data.date)
            itemView.setBackgroundColor(when (data.hasConflictStatus) {
                ConflictErrorStatus.GUILTY -> ContextCompat.getColor(activity, R.color.journal_conflict_guilty)
                ConflictErrorStatus.PARTNER -> ContextCompat.getColor(activity, R.color.journal_conflict_partner)
                ConflictErrorStatus.CLEAR -> 0
            })
        }
    }
}
