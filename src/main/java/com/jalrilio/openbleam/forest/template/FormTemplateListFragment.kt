/*
 * Shows form templates in the shared paginated list screen by installing, in onCreate, an adapter
 * that picks a header or item layout for each row, builds holders through
 * FormTemplateViewHolderFactory and passes taps on template rows to the presenter. The click
 * handler casts the inherited presenter to FormTemplateListContract.Presenter, so whatever assigns
 * it must supply that type.
 */
package com.jalrilio.openbleam.forest.template

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.openbleam.features.list.GenericAdapter
import com.jalrilio.openbleam.features.list.PaginatedListFragment
import com.jalrilio.openbleam.forest.R
import com.jalrilio.openbleam.services.common.data.model.form.FormTemplate

/**
 * Form template list fragment.
 */
class FormTemplateListFragment : PaginatedListFragment<FormTemplateListItem>(), FormTemplateListContract.View<FormTemplateListItem> {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = requireContext()

        adapter = object : GenericAdapter<FormTemplateListItem>(context) {
            // FormTemplateViewHolderFactory matches viewType against these same layout ids, so the
            // two places must stay in step.
            override fun getLayoutId(position: Int, obj: FormTemplateListItem) =
                    if (obj.isHeaderItem()) R.layout.header_date_view else R.layout.form_template_item_view

            override fun getViewHolder(view: android.view.View, viewType: Int): RecyclerView.ViewHolder =
                    FormTemplateViewHolderFactory.create(view, viewType)

            override fun getItemCount() = listItems.size

            override fun onItemClick(position: Int) {
                val item = listItems[position]
                // Header rows carry no form, so this check fails for them and only template rows
                // reach the presenter; the check also smart-casts form so its id can be read.
                if (item.form is FormTemplate) {
                    (presenter as FormTemplateListContract.Presenter<FormTemplateListItem>).onItemClick(requireContext(), item.form.id)
                }
            }
        }
    }

    companion object {
        fun newInstance(): FormTemplateListFragment =
                FormTemplateListFragment().apply {
                    // An empty bundle is attached so the fragment starts with non-null arguments.
                    arguments = Bundle()
                }
    }
}
