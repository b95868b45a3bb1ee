/*
 * Base form fragment for thing list filters. It restores the filter list from the LIST_FILTERS
 * argument, prefills the name field from a MainNameFilter, keeps the list in sync with edits, and
 * hands the list to the presenter on submit. Edits go through onFilterTextFieldChanged, where the
 * subclass's isTextFilter decides which existing filter a new value replaces. Every change updates
 * the hosting BaseListFilterActivity title with the filter count, so the fragment must be hosted
 * by that activity.
 */
package com.jalrilio.openbleam.features.thing.base.filter

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.textfield.TextInputLayout
import com.jalrilio.openbleam.features.core.BaseFragment
import com.jalrilio.openbleam.features.list.ListFilter
import com.jalrilio.openbleam.features.list.ListTextFilter
import com.jalrilio.openbleam.features.list.MainNameFilter
import com.jalrilio.openbleam.features.list.contains
import com.jalrilio.openbleam.features.thing.R

abstract class BaseThingListFilterFragment : BaseFragment<BaseThingListFilterContract.Presenter>(),
        BaseThingListFilterContract.View {

    protected var filters: MutableList<ListFilter> = mutableListOf()
        private set

    abstract val layoutResourceId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(layoutResourceId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The arguments must carry LIST_FILTERS; otherwise the non-null assertion throws here.
        filters = arguments?.getParcelableArrayList("LIST_FILTERS")!!

        for (filter in filters) {
            if (filter is MainNameFilter) {
                requireView().findViewById<TextInputLayout>(R.id.textField_name).editText?.setText(filter.text)
            }
        }

        // Each edit of the name field rebuilds the name filter from the current text.
        requireView().findViewById<TextInputLayout>(R.id.textField_name).editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                onFilterNameChanged()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Changing the end icon also re-reads the name field.
        requireView().findViewById<TextInputLayout>(R.id.textField_name)
                .addOnEndIconChangedListener { _: TextInputLayout?, _: Int ->
            onFilterNameChanged()
        }

        requireView().findViewById<Button>(R.id.button_thing_filter_submit).setOnClickListener {
            onSubmitButton()
        }
    }

    override fun onStart() {
        super.onStart()

        mPresenter?.start(context!!)

        // A restored name filter is re-applied so the list and the title count match the field's
        // text.
        if (filters.contains(MainNameFilter::class)) {
            onFilterNameChanged()
        }
    }

    open fun onFiltersChanged() {
        val count = filters.size
        (this@BaseThingListFilterFragment.activity as BaseListFilterActivity).setTitle(count)
    }

    open fun onFilterNameChanged() {
        val name = requireView().findViewById<TextInputLayout>(R.id.textField_name).editText?.text.toString()
        this.onFilterTextFieldChanged(MainNameFilter(name))
    }

    /**
     * Replaces any filter matched by isTextFilter with the new one, or drops it when the new text
     * is empty. For example, [MainNameFilter("ab")] with MainNameFilter("") becomes an empty list,
     * with title count 0. With MainNameFilter("abc") it becomes [MainNameFilter("abc")].
     */
    protected fun onFilterTextFieldChanged(filter: ListFilter) {
        val filterToAdd: MutableList<ListFilter> = mutableListOf()
        val filterToRem: MutableList<ListFilter> = mutableListOf()
        var contains = false
        for (f in filters) {
            if (isTextFilter(f, filter)) {
                filterToRem.add(f)
                // Assumes the incoming filter is a ListTextFilter with non-null text.
                val value = (filter as ListTextFilter).text
                if (value!!.isNotEmpty())
                    filterToAdd.add(filter)
                contains = true
            }
        }
        if (!contains) {
            filterToAdd.add(filter)
        }
        // Removals and additions are collected first, so the list is not modified while it is
        // iterated.
        filters.removeAll(filterToRem)
        filters.addAll(filterToAdd)
        if (filterToAdd.isNotEmpty() || filterToRem.isNotEmpty()) {
            onFiltersChanged()
        }
    }

    open fun onSubmitButton() {
        // Passes the live filter list to the presenter.
        mPresenter?.search(filters)
    }

    override fun closeView() {
        activity?.finish()
    }

    /**
     * Returns true when the existing filter f refers to the same text field as filter, and so
     * should be replaced by it.
     */
    abstract fun isTextFilter(f: ListFilter, filter: ListFilter): Boolean

}
