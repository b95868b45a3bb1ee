/*
 * Edits the shape list's external id filter. The field is filled from the passed filters. Each
 * edit or end-icon change is handed to the base class as a new ThingExternalIdFilter through
 * onFilterTextFieldChanged. isTextFilter tells the base which filters are of the same text kind.
 */
package com.jalrilio.openbleam.features.thing.shape.list.filter

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputLayout
import com.jalrilio.openbleam.features.list.ListFilter
import com.jalrilio.openbleam.features.list.MainNameFilter
import com.jalrilio.openbleam.features.list.contains
import com.jalrilio.openbleam.features.thing.R
import com.jalrilio.openbleam.features.thing.base.filter.BaseThingListFilterFragment

class ThingShapeListFilterFragment : BaseThingListFilterFragment(),
        ThingShapeListFilterContract.View {
    override val layoutResourceId = R.layout.thing_shape_list_filter_frag

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fills the field before the watcher below is attached, so prefilling reports nothing; if
        // several external id filters are passed, the last one's text stays.
        filters.forEach { filter ->
            when (filter) {
                is ThingExternalIdFilter -> {
                    requireView().findViewById<TextInputLayout>(R.id.textField_external_id)
                            .editText?.setText(filter.text)
                }
            }
        }
        requireView().findViewById<TextInputLayout>(R.id.textField_external_id).editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                onFilterExternalIdChanged()
            }
        })

        // A change of the end icon also reports the current text.
        requireView().findViewById<TextInputLayout>(R.id.textField_external_id).addOnEndIconChangedListener { _, _ ->
            onFilterExternalIdChanged()
        }
    }

    override fun onStart() {
        super.onStart()

        // Prefilling reported nothing, so an existing external id filter is reported once here
        // after start.
        if (filters.contains(ThingExternalIdFilter::class)) {
            onFilterExternalIdChanged()
        }
    }

    fun onFilterExternalIdChanged() {
        val text = requireView().findViewById<TextInputLayout>(R.id.textField_external_id).editText?.text.toString()
        // A cleared field yields ThingExternalIdFilter("") rather than no filter.
        onFilterTextFieldChanged(ThingExternalIdFilter(text))
    }

    /**
     * Matches on kind, not value: ThingExternalIdFilter("A") and ThingExternalIdFilter("B") match,
     * while a MainNameFilter and a ThingExternalIdFilter do not.
     */
    override fun isTextFilter(filter1: ListFilter, filter2: ListFilter): Boolean {
        return (filter1 is MainNameFilter && filter2 is MainNameFilter)
                || (filter1 is ThingExternalIdFilter && filter2 is ThingExternalIdFilter)
    }

    companion object {
        fun newInstance(filters: ArrayList<ListFilter>): ThingShapeListFilterFragment {
            return ThingShapeListFilterFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("LIST_FILTERS", filters)
                }
            }
        }
    }
}
