/*
 * Displays a thing's attributes as key/value rows in a RecyclerView, backed by the mutable map
 * passed in, and lets callers change that map through add, update and delete. Row position is
 * mapped to a map entry on each bind. Every bind re-derives each row's click listeners and button
 * visibility from the editable and hasPrivilege flags. Outside edit mode, a row whose key the
 * presenter reports as navigable opens a thing list for that key and value. In edit mode, the edit
 * and remove buttons open dialogs for the bound thing. editMode flips both flags and redraws every
 * row.
 */
package com.jalrilio.openbleam.features.thing.detail

import android.app.Activity
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalrilio.openbleam.features.thing.R
import com.jalrilio.openbleam.features.thing.detail.edition.AttributeDeletionDialog
import com.jalrilio.openbleam.features.thing.detail.edition.AttributeEditionDialog
import com.jalrilio.openbleam.services.common.data.model.Thing

/**
 * [RecyclerView.Adapter] that can display attributes.
 */
class AttributesAdapter(private val presenter: ThingDetailContract.Presenter?, private val activity: Activity?, private val thing: Thing, private val dataSet: MutableMap<String, String>, private var editable: Boolean = false, private var hasPrivilege: Boolean = false)
    : RecyclerView.Adapter<AttributesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.thing_attribute_list_row, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Keys and values are each copied to arrays on every bind, and the same index is used in
        // both, so the pair stays matched only because the map's keys and values iterate in the
        // same order.
        val key = dataSet.keys.toTypedArray()[position]
        val value = dataSet.values.toTypedArray()[position]

        holder.attributeKey.text = key
        holder.attributeValue.text = value
        // Turns web URLs and email addresses inside the value text into tappable links.
        Linkify.addLinks(holder.attributeValue, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)

        holder.itemView.setOnClickListener {
            if (!editable && presenter?.isAttributeNavigable(key)!!) {
                presenter.launchThingsListActivity(key, value)
            }
        }

        // Listeners are reset to null when not editable because recycled rows would otherwise keep
        // a listener bound to an earlier row's key.
        holder.buttonEdit.setOnClickListener(
                if (editable)
                    View.OnClickListener {
                        activity?.let { AttributeEditionDialog(it).showForUpdate(thing, key, value) }
                    }
                else null)
        holder.buttonRemove.setOnClickListener(
                if (editable)
                    View.OnClickListener {
                        activity?.let { AttributeDeletionDialog(it).show(thing.id, key) }
                    }
                else null)
        holder.buttonEdit.visibility = if (editable) View.VISIBLE else View.GONE
        // Remove needs both edit mode and privilege, while edit needs edit mode alone.
        holder.buttonRemove.visibility = if (editable && hasPrivilege) View.VISIBLE else View.GONE

        holder.buttonNavigate.setOnClickListener(
                if (!editable && presenter?.isAttributeNavigable(key)!!)
                    View.OnClickListener { presenter.launchThingsListActivity(key, value) }
                else null)
        holder.buttonNavigate.visibility =
                if (!editable && presenter?.isAttributeNavigable(key)!!)
                    View.VISIBLE
                else View.GONE
    }

    override fun getItemCount() = dataSet.size

    fun editMode(enable: Boolean, privilege: Boolean) {
        this.editable = enable
        this.hasPrivilege = privilege
        // Flag changes affect every row's buttons, so the whole list is redrawn.
        notifyDataSetChanged()
    }

    fun delete(key: String) {
        dataSet.remove(key)
        notifyDataSetChanged()
    }

    fun update(oldKey: String, newKey: String, value: String) {
        if (oldKey == newKey) {
            // Same key keeps the entry where it is and only replaces its value.
            dataSet[oldKey] = value
            notifyDataSetChanged()
        } else {
            // A renamed key is removed and then reinserted, which redraws the list twice. The new
            // entry's position then depends on the map's insertion rules.
            delete(oldKey)
            add(newKey, value)
        }
    }

    fun add(key: String, value: String) {
        // An existing key is overwritten rather than duplicated, so the row count stays the same.
        dataSet[key] = value
        notifyDataSetChanged()
    }

    /**
     * Provide a reference to the type of views that you are using (custom ViewHolder)
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val attributeKey: TextView = view.findViewById<View>(R.id.textView_attribute_key) as TextView
        val attributeValue: TextView = view.findViewById<View>(R.id.textView_attribute_value) as TextView
        val buttonEdit: ImageButton = view.findViewById<View>(R.id.imageButton_edit) as ImageButton
        val buttonRemove: ImageButton = view.findViewById<View>(R.id.imageButton_remove) as ImageButton
        val buttonNavigate: ImageButton = view.findViewById<View>(R.id.imageButton_navigate) as ImageButton
    }
}
