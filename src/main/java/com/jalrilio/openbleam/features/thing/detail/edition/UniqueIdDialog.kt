/*
 * Lets the user set a thing's unique id either by picking one of its metadata keys from a spinner
 * or by typing a value, then sends the change to the server. show builds the view, makes the two
 * radio buttons act as a pair, preselects a mode from the thing's current uniqueIdAttributeKey
 * and, on confirm, writes the new id into the Thing before calling updateThingUniqueId. That
 * method runs the request on the io scheduler with a progress indicator, and its success callback
 * publishes OnThingUniqueIdUpdatedEvent on RxBus and dismisses the dialog.
 */
package com.jalrilio.openbleam.features.thing.detail.edition

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton

import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.thing.R
import com.jalrilio.openbleam.features.thing.detail.OnThingUniqueIdUpdatedEvent
import com.jalrilio.openbleam.features.utils.DialogUtils
import com.jalrilio.openbleam.services.common.data.model.Thing
import com.jalrilio.openbleam.services.common.exception.ResourceConflictException
import com.jalrilio.openbleam.services.thing.OpenBleamThing

import fr.ganfra.materialspinner.MaterialSpinner

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URI

class UniqueIdDialog(context: Context):BaseThingDetailEditionDialog(context) {

    fun show(thing: Thing, canEditViaKeysSelection: Boolean) {
        val view = LayoutInflater.from(context).inflate(R.layout.thing_edition_view, null)
        val spinner = view.findViewById<MaterialSpinner>(R.id.spinner_column)
        val layoutColumn = view.findViewById<LinearLayout>(R.id.layout_column)
        val radioButtonColumn = view.findViewById<RadioButton>(R.id.radioButton_column)
        val radioButtonValue = view.findViewById<RadioButton>(R.id.radioButton_value)
        val editTextValue = view.findViewById<EditText>(R.id.editText_value)
        fun setRadioColumnEnable(enable: Boolean) {
            radioButtonColumn.isChecked = enable
            spinner.isEnabled = enable
        }
        fun setRadioValueEnable(enable: Boolean) {
            radioButtonValue.isChecked = enable
            editTextValue.isEnabled = enable
        }
        // Both modes start unchecked and disabled, and the when block below switches exactly one
        // of them on.
        setRadioColumnEnable(false)
        setRadioValueEnable(false)
        // Only checking reacts, so when the other button is unchecked here its listener sees false
        // and does nothing, which keeps the two listeners from calling each other in a loop.
        radioButtonColumn.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                setRadioColumnEnable(isChecked)
                setRadioValueEnable(!isChecked)
            }
        }
        radioButtonValue.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                setRadioColumnEnable(!isChecked)
                setRadioValueEnable(isChecked)
            }
        }
        // The returned keys are read by spinner position, both for the preselection below and on
        // confirm.
        val keys = initColumnsSpinner(thing, spinner)
        // "nx:uniqueId" marks a unique id typed in directly rather than taken from a metadata column
        when {
            thing.uniqueIdAttributeKey == null -> {
                setRadioValueEnable(true)
            }
            thing.uniqueIdAttributeKey == "nx:uniqueId" -> {
                setRadioValueEnable(true)
                editTextValue.setText(thing.uniqueId)
            }
            else -> {
                setRadioColumnEnable(true)
                spinner.setSelection(keys.indexOf(thing.uniqueIdAttributeKey))
            }
        }
        // This hides only the column controls and leaves the radio state chosen above as it is.
        if (!canEditViaKeysSelection) {
            layoutColumn.visibility = View.GONE
        }
        showDialog(R.drawable.ic_edit_black_18dp, R.string.thing_uniqueId_edition_title, view, View.OnClickListener {
            // The label is built from the key the thing had before this edit, because the key is
            // overwritten further down. If the thing used the key "serial", the label comes from
            // thing_unique_id_key with "serial", even when a different column is chosen.
            var uniqueIdLabel = context.resources.getString(R.string.thing_unique_id)
            if (thing.uniqueIdAttributeKey != null && thing.uniqueIdAttributeKey != "nx:uniqueId"){
                uniqueIdLabel = context.resources.getString(R.string.thing_unique_id_key, thing.uniqueIdAttributeKey)
            }
            if (radioButtonColumn.isChecked) {
                // With no valid selection, getOrNull gives null and the click returns without
                // sending anything, so the dialog stays open.
                val key = keys.getOrNull(spinner.selectedItemPosition) ?: return@OnClickListener
                // getValue throws if the key is not present in metadataAttributes.
                val value = thing.metadataAttributes.getValue(key)
                thing.uniqueId = value
                thing.uniqueIdAttributeKey = key
                // The column mode sends the key with a null value, and the typed mode sends a null
                // key with the text.
                updateThingUniqueId(thing.id, key, null) {
                    RxBus.publish(OnThingUniqueIdUpdatedEvent(uniqueIdLabel, value))
                    dialog.dismiss()
                }
            } else {
                val value = editTextValue.text.toString()
                thing.uniqueId = value
                thing.uniqueIdAttributeKey = "nx:uniqueId"
                updateThingUniqueId(thing.id, null, value) {
                    RxBus.publish(OnThingUniqueIdUpdatedEvent(uniqueIdLabel, value))
                    dialog.dismiss()
                }
            }
        })
    }

    /**
     * Runs the update request and calls doOnSuccess on the main thread only when it succeeds.
     */
    private fun updateThingUniqueId(thingId: URI, uniqueIdAttributeKey: String?, value: String?, doOnSuccess: () -> Unit) {
        OpenBleamThing.getInstance().updateThingUniqueId(thingId, uniqueIdAttributeKey, value)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    showProgressLoading()
                }
                .doOnSuccess {
                    doOnSuccess()
                }
                .doOnError {
                    // A ResourceConflictException gets its own alert, and any other error is
                    // passed to onError.
                    when(it) {
                        is ResourceConflictException -> {
                            DialogUtils.showAlert(context, R.string.thing_uniqueId_edition_conflict_error)
                        }
                        else -> onError(context, it)
                    }
                }
                .doFinally {
                    // doFinally hides the progress indicator after success and after error alike.
                    hideProgressLoading()
                }
                .subscribe()
    }
}
