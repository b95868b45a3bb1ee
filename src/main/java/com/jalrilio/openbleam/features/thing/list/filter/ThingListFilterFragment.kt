/*
 * Screen for editing the thing list filters. It fills the unique id field and the pairing radio
 * buttons from the filters it was given, and shows an attribute list when attribute filters exist.
 * Each edit then becomes a change to the filters list inherited from the base fragment. Text edits
 * go through onFilterTextFieldChanged, and a pairing choice replaces any ThingPairingFilter. Each
 * change recounts the filters into the host activity's title. Listeners are attached in
 * onViewCreated, and onStart re-runs the handlers for the unique id and pairing filters already
 * present.
 */
package com.jalrilio.openbleam.features.thing.list.filter

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.jalrilio.openbleam.features.list.ListFilter
import com.jalrilio.openbleam.features.list.contains
import com.jalrilio.openbleam.features.list.MainNameFilter
import com.jalrilio.openbleam.features.thing.R
import com.jalrilio.openbleam.features.thing.base.filter.BaseThingListFilterFragment

class ThingListFilterFragment : BaseThingListFilterFragment(), ThingListFilterContract.View {

    companion object {
        /**
         * Packs the starting filters into the arguments Bundle under the key LIST_FILTERS;
         * arguments are kept when the system re-creates the fragment.
         */
        fun newInstance(filters: ArrayList<ListFilter>): ThingListFilterFragment {
            return ThingListFilterFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("LIST_FILTERS", filters)
                }
            }
        }
    }

    override val layoutResourceId = R.layout.thing_list_filter_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restores each kind of filter into its widget before any listener is attached below, so
        // these setText and isChecked calls do not trigger the change handlers.
        filters.forEach {
            when (it) {
                is ThingUniqueIdFilter -> {
                    requireView().findViewById<TextInputLayout>(R.id.textField_unique_id).editText?.apply {
                        setText(it.text)
                    }
                }

                is ThingPairingFilter -> {
                    // checkedId: 1 = paired, 2 = not paired
                    requireView().findViewById<RadioButton>(R.id.radioButton_pairing_paired).apply {
                        // The all button is left as the layout sets it, so a ThingPairingFilter(0)
                        // just unchecks both buttons here.
                        isChecked = it.checkedId == 1
                    }
                    requireView().findViewById<RadioButton>(R.id.radioButton_pairing_not_paired).apply {
                        isChecked = it.checkedId == 2
                    }
                }

                is ThingAttributeFilter -> {
                    onFiltersChanged()
                }
            }
        }

        val attributeFilters = filters.filterIsInstance(ThingAttributeFilter::class.java)
        // The attribute section keeps its layout visibility unless at least one
        // ThingAttributeFilter is present, and the adapter receives only those filters.
        if (attributeFilters.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.layout_attributes).apply {
                visibility = View.VISIBLE
            }
            val layoutManager = LinearLayoutManager(context)
            val adapter = AttributesAdapter(attributeFilters)
            requireView().findViewById<RecyclerView>(R.id.recyclerView_filter_attributes).apply {
                setHasFixedSize(true)
                this.layoutManager = layoutManager
                this.adapter = adapter
            }
        }

        // Every later text change rebuilds the ThingUniqueIdFilter from the whole field content,
        // not from the changed part.
        requireView().findViewById<TextInputLayout>(R.id.textField_unique_id).editText?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    onFilterUniqueIdChanged()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }

        // A change of the end icon also re-reads the field, so the filter follows the field's
        // content.
        requireView().findViewById<TextInputLayout>(R.id.textField_unique_id).apply {
            addOnEndIconChangedListener { _, _ ->
                onFilterUniqueIdChanged()
            }
        }

        requireView().findViewById<RadioGroup>(R.id.radioGroup_pairing).apply {
            setOnCheckedChangeListener { _, _ ->
                onFilterPairingChanged()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Re-applies the restored widget values through the same handlers the listeners use, but
        // only for filter kinds the list already holds.
        if (filters.contains(ThingUniqueIdFilter::class)) {
            onFilterUniqueIdChanged()
        }

        if (filters.contains(ThingPairingFilter::class)) {
            onFilterPairingChanged()
        }
    }

    /**
     * Label filters are left out of the title count; for example, a MainNameFilter, a
     * ThingLabelFilter and pairedFilter() give 2. The cast requires the host activity to be a
     * ThingListFilterActivity.
     */
    override fun onFiltersChanged() {
        val count = filters.count { it !is ThingLabelFilter }
        (activity as ThingListFilterActivity).setTitle(count)
    }

    /**
     * True only when both filters are the same text kind, both MainNameFilter or both
     * ThingUniqueIdFilter; a MainNameFilter paired with a ThingUniqueIdFilter gives false.
     */
    override fun isTextFilter(filter1: ListFilter, filter2: ListFilter): Boolean {
        return filter1 is MainNameFilter && filter2 is MainNameFilter
                || filter1 is ThingUniqueIdFilter && filter2 is ThingUniqueIdFilter
    }

    /**
     * Wraps the field's current text, which may be empty, in a new ThingUniqueIdFilter and hands
     * it to the base handler.
     */
    fun onFilterUniqueIdChanged() {
        val text = requireView().findViewById<TextInputLayout>(R.id.textField_unique_id).editText?.text.toString()
        onFilterTextFieldChanged(ThingUniqueIdFilter(text))
    }

    fun onFilterPairingChanged() {
        // Maps the checked radio button to a pairing filter, or to null when no button is checked.
        val filter = when {
            requireView().findViewById<RadioButton>(R.id.radioButton_pairing_all).isChecked -> allFilter()
            requireView().findViewById<RadioButton>(R.id.radioButton_pairing_paired).isChecked -> pairedFilter()
            requireView().findViewById<RadioButton>(R.id.radioButton_pairing_not_paired).isChecked -> unpairedFilter()
            else -> null
        }
        var isAny = false
        val toAdd = mutableListOf<ListFilter>()
        val toDelete = mutableListOf<ListFilter>()
        // Every existing pairing filter is queued for removal and each one queues a copy of the
        // new filter, so two old ones put two copies in toAdd.
        filters.forEach {
            if (it is ThingPairingFilter) {
                isAny = true
                toDelete.add(it)
                if (filter != null) {
                    toAdd.add(filter)
                }
            }
        }
        // With no earlier pairing filter, the new choice is still queued once.
        if (!isAny && filter != null) {
            toAdd.add(filter)
        }
        filters.removeAll(toDelete)
        // checkedId 0 means "all", which needs no filter
        if (filter == null || filter.checkedId != 0) {
            // Example: choosing not paired over an existing paired filter removes
            // ThingPairingFilter(1) and adds ThingPairingFilter(2), while choosing all only
            // removes it.
            filters.addAll(toAdd)
        }
        // The title is refreshed whenever a filter was queued, including a checkedId 0 filter that
        // was never added.
        if (toAdd.isNotEmpty() || toDelete.isNotEmpty()) {
            onFiltersChanged()
        }
    }
}
