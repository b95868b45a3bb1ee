/*
 * Builds and binds RecyclerView holders for form template rows, choosing the holder by the layout
 * id that arrives as viewType. The header layout gets a holder that shows the row's header title.
 * Any other value, including the item layout, gets a holder that shows the template's name.
 */
package com.jalrilio.openbleam.forest.template

import android.annotation.SuppressLint
import android.text.TextUtils
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.openbleam.features.list.GenericAdapter
import com.jalrilio.openbleam.forest.R

object FormTemplateViewHolderFactory {

    fun create(view: android.view.View, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                R.layout.header_date_view -> HeaderViewHolder(view)
                // The else branch sends unknown view types to the item holder as well.
                R.layout.form_template_item_view -> ReportViewHolder(view)
                else -> ReportViewHolder(view)
            }

    class ReportViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView), GenericAdapter.Binder<FormTemplateListItem> {
        private val name: TextView = itemView.findViewById(R.id.item_name_textView)

        @SuppressLint("SetTextI18n")
        override fun bind(position: Int, data: FormTemplateListItem) {
            val item = data.form

            // Falls back to titleByLocale when the name is null or empty; for a row with no form,
            // both values are null.
            if (!TextUtils.isEmpty(item?.name)) {
                name.text = data.form?.name
            } else {
                name.text = data.form?.titleByLocale
            }
        }
    }

    class HeaderViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView), GenericAdapter.Binder<FormTemplateListItem> {
        private val header: TextView = itemView.findViewById(R.id.header_textView)

        override fun bind(position: Int, data: FormTemplateListItem) {
            header.text = data.headerTitle
        }
    }
}
