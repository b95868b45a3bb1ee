/*
 * Turns a RecyclerView view type into a view holder for a file explorer list, then fills each row
 * from a java.io.File. The view type is the row's layout resource id, so create must receive a
 * view inflated from that same layout, because each holder looks up its child views by id.
 * FolderViewHolder shows only the name. FileViewHolder also shows the modification date, the size
 * and an icon.
 */
package com.jalrilio.openbleam.features.document.explorer.file

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalrilio.openbleam.features.document.R
import com.jalrilio.openbleam.features.list.GenericAdapter
import com.jalrilio.openbleam.features.utils.FileUtils
import com.jalrilio.openbleam.services.common.utils.DateUtils

import java.io.File
import java.util.Date
import java.util.Locale

object FileViewHolderFactory {
    /**
     * Any view type other than the folder layout, including an unknown one, yields a
     * FileViewHolder.
     */
    fun create(view: View, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.document_explorer_folder_view -> return FolderViewHolder(view)
            R.layout.document_explorer_resource_view -> return FileViewHolder(view)
            else -> FileViewHolder(view)
        }
    }

    class FolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), GenericAdapter.Binder<File> {
        private val textView: TextView = itemView.findViewById(R.id.folder_name_textView)

        override fun bind(position: Int, data: File) {
            textView.text = data.name
        }
    }

    class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), GenericAdapter.Binder<File> {
        private val textViewName: TextView = itemView.findViewById(R.id.resource_name_textView)
        private val textViewDetail: TextView = itemView.findViewById(R.id.resource_detail_textView)
        private val icon: ImageView = itemView.findViewById(R.id.resource_icon_imageView)

        @SuppressLint("SetTextI18n")
        override fun bind(position: Int, data: File) {
            textViewName.text = data.name

            val size = FileUtils.readableFileSize(data.length())

            // lastModified is in milliseconds since the epoch, which is what the Date constructor
            // expects; a missing file gives 0 and so the epoch date.
            val dateModified = Date(data.lastModified())
            val date = DateUtils.getDefaultDateFormat(dateModified, Locale.getDefault())

            // The detail text reads as the formatted date, a spaced dash, then the readable size,
            // in that order.
            textViewDetail.text = "$date - $size"

            icon.setImageResource(
                FileUtils.getIconByFileName(data.name)
            )
        }
    }
}
