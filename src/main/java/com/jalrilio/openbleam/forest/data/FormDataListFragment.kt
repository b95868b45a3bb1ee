/*
 * Shows a paginated list of form records, with date header rows and record rows in one adapter.
 * Taps on record rows go to the presenter, cast to the form-data contract, and taps on rows with
 * other data are ignored. A bus subscription made at construction reloads the list from the first
 * page whenever a form record is created. When the offline feature is on, onStart shows a share
 * button and names the export file after the thing passed to setThing.
 */
package com.jalrilio.openbleam.forest.data

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.list.GenericAdapter
import com.jalrilio.openbleam.features.list.PaginatedListFragment
import com.jalrilio.openbleam.features.offline.OfflineFeature
import com.jalrilio.openbleam.forest.R
import com.jalrilio.openbleam.forest.template.OnFormDataCreatedEvent
import com.jalrilio.openbleam.services.common.data.model.Thing
import com.jalrilio.openbleam.services.common.data.model.form.FormData

class FormDataListFragment : PaginatedListFragment<FormDataListItem>(), FormDataListContract.View<FormDataListItem> {

    companion object {
        fun newInstance(): FormDataListFragment {
            return FormDataListFragment().also {
                it.arguments = Bundle()
            }
        }
    }

    private var thing: Thing? = null

    init {
        // Subscribed at construction, so every OnFormDataCreatedEvent reloads the list from its
        // first page; nothing happens while presenter is null.
        mDisposable.addAll(
                RxBus.listen(OnFormDataCreatedEvent::class.java).subscribe({
                    presenter?.resetPaging()
                    presenter?.loadData()
                })
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setAdapter(object : GenericAdapter<FormDataListItem>(requireContext()) {
            override fun getLayoutId(position: Int, obj: FormDataListItem): Int {
                // Header items get the date header layout and every other item gets the record row
                // layout.
                return if (obj.isHeaderItem()) R.layout.header_date_view else R.layout.form_data_item_view
            }

            override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder? {
                return FormDataViewHolderFactory.create(mContext, view, viewType)
            }

            override fun getItemCount(): Int {
                return listItems.size
            }

            override fun onItemClick(position: Int) {
                val formDataListItem: FormDataListItem = listItems[position]
                if (formDataListItem.data is FormData) {
                    // The presenter must implement the form-data presenter contract, and this cast
                    // throws if it is null or of another type.
                    val presenter = presenter as FormDataListContract.Presenter<FormDataListItem>
                    presenter.onItemClick(requireContext(), formDataListItem.data)
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()

        // checks if OFFLINE is activated
        if (OfflineFeature.isActivated()) {
            setShareButtonVisibility(true)
            // If setThing has not run before onStart, the thing's name is written into the file
            // name as the text "null".
            setExportFileName("${thing?.name}_${resources.getString(R.string.form_data_share_file_name)}")
        }
    }

    fun setThing(thing: Thing) {
        this.thing = thing
    }
}
