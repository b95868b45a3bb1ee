/*
 * Turns store Resource items into list rows for a GenericAdapter. create picks a view holder from
 * the row layout id, which serves as the view type, and each holder's bind fills its views from
 * one Resource. Folder rows show only the name, while file rows show the name, a date-and-size
 * detail line and an icon.
 */
package com.jalrilio.openbleam.features.document

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.openbleam.features.list.GenericAdapter
import com.jalrilio.openbleam.features.utils.FileUtils
import com.jalrilio.openbleam.services.common.data.model.store.Resource
import com.jalrilio.openbleam.services.common.utils.DateUtils
import java.util.Locale

object ResourceViewHolderFactory {

    /**
     * The view type is a layout resource id, so the holder must match the layout that was
     * inflated; any id other than the folder layout falls back to the file holder.
     */
    fun create(view: View, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.document_explorer_folder_view -> FolderViewHolder(view)
            R.layout.document_explorer_resource_view -> FileViewHolder(view)
            else -> FileViewHolder(view)
        }
    }

    class FolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        GenericAdapter.Binder<Resource> {

        private val textView: TextView = itemView.findViewById(R.id.folder_name_textView)

        override fun bind(position: Int, data: Resource) {
            textView.text = data.basename
        }

    }

    class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        GenericAdapter.Binder<Resource> {

        private val textViewName: TextView = itemView.findViewById(R.id.resource_name_textView)
        private val textViewDetail: TextView = itemView.findViewById(R.id.resource_detail_textView)
        private val icon: ImageView = itemView.findViewById(R.id.resource_icon_imageView)

        @SuppressLint("SetTextI18n")
        override fun bind(position: Int, data: Resource) {
            textViewName.text = data.basename
            val fileSize: String = data.displaySize
            // The date is formatted with the device's current default locale, so the text follows
            // the user's language settings.
            val lastModifiedDate = DateUtils.getDefaultDateFormat(data.lastUpdateDate, Locale.getDefault())
            // Joins date and size with " - ", giving text such as "<date> - <size>"; SetTextI18n
            // is suppressed for this concatenation.
            textViewDetail.text = "$lastModifiedDate - $fileSize"
            // The icon is chosen from the file name alone, not from the file's content.
            icon.setImageResource(FileUtils.getIconByFileName(data.basename))
        }
    }
}
