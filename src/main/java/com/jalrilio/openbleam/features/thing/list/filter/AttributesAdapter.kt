/*
 * Shows attribute key/value filters as a read-only list, one thing_attribute_list_row per
 * ThingAttributeFilter. The row layout also has edit, remove and navigate buttons, and every bind
 * hides them so rows can only be viewed. The adapter takes the list at construction and calls no
 * notify methods, so it does not pick up later changes to the list.
 */
package com.jalrilio.openbleam.features.thing.list.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalrilio.openbleam.features.thing.R

internal class AttributesAdapter(private val attributesFilters: List<ThingAttributeFilter>) : RecyclerView.Adapter<AttributesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.thing_attribute_list_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // RecyclerView only passes positions below getItemCount, which is the list size, so this
        // index stays in range.
        val thingAttributeFilter = attributesFilters[position]

        holder.attributeKey.text = thingAttributeFilter.key
        holder.attributeValue.text = thingAttributeFilter.value
        holder.buttonEdit.visibility = View.GONE
        holder.buttonRemove.visibility = View.GONE
        holder.buttonNavigate.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return attributesFilters.size
    }

    /**
     * Holds the row's views, looked up once when the holder is created rather than on each bind.
     */
    internal class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val attributeKey: TextView = view.findViewById(R.id.textView_attribute_key)
        val attributeValue: TextView = view.findViewById(R.id.textView_attribute_value)
        val buttonEdit: ImageButton = view.findViewById(R.id.imageButton_edit)
        val buttonRemove: ImageButton = view.findViewById(R.id.imageButton_remove)
        val buttonNavigate: ImageButton = view.findViewById(R.id.imageButton_navigate)

    }
}
