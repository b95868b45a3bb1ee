package com.jalrilio.openbleam.features.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.openbleam.features.core.R

/**
 * A titled link of a list: its action is the URL the row opens.
 */
data class ListItem(val title: String?, val action: String?)

fun ListItem.isItemLinkable(): Boolean = isPdfUrl() || isYoutubeUrl()

fun ListItem.isPdfUrl(): Boolean =
    action?.let { (it.startsWith("http://") || it.startsWith("https://")) && it.substringBefore('?').endsWith(".pdf", true) } == true

fun ListItem.isYoutubeUrl(): Boolean =
    action?.let { Regex("^https?://(www\\.|m\\.)?(youtube\\.com|youtu\\.be)/.*").matches(it) } == true

object ListItemViewHolderFactory {

    /**
     * Binds list_item_view: the title, and an arrow when showArrow and the item opens something.
     */
    class ListItemViewHolder(itemView: View, private val showArrow: Boolean) : RecyclerView.ViewHolder(itemView),
        GenericAdapter.Binder<ListItem> {
        private val textView: TextView = itemView.findViewById(R.id.textView_list_item_title)
        private val arrow: ImageView = itemView.findViewById(R.id.imageView_list_item_arrow)

        override fun bind(position: Int, data: ListItem) {
            textView.text = data.title
            arrow.visibility = if (showArrow && data.isItemLinkable()) View.VISIBLE else View.GONE
        }
    }
}
