/*
 * Lets the user rename a thing in one of two ways: pick one of its metadata attribute keys as the
 * name source, or type a free value. show inflates the layout, wires two radio buttons as mutually
 * exclusive modes, preselects a mode from thing.nameAttributeKey, and hands the view to
 * showDialog. On confirm it updates the Thing locally, then sends the change through
 * updateThingName. On success that publishes OnThingNameUpdatedEvent on RxBus and dismisses the
 * dialog.
 */
package com.jalrilio.openbleam.features.thing.detail.edition

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton

import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.thing.R
import com.jalrilio.openbleam.features.thing.detail.OnThingNameUpdatedEvent
import com.jalrilio.openbleam.services.common.data.model.Thing
import com.jalrilio.openbleam.services.thing.OpenBleamThing

import fr.ganfra.materialspinner.MaterialSpinner

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URI

class ThingNameDialog(context: Context) : BaseThingDetailEditionDialog(context) {
    fun show(thing: Thing, currentName: String, canEditViaKeysSelection: Boolean) {
        val view = LayoutInflater.from(context).inflate(R.layout.thing_edition_view, null)
        val spinner: MaterialSpinner = view.findViewById(R.id.spinner_column)
        val keysSelectionLayout: LinearLayout = view.findViewById(R.id.layout_column)
        val radioButtonColumn: RadioButton = view.findViewById(R.id.radioButton_column)
        val radioButtonValue: RadioButton = view.findViewById(R.id.radioButton_value)
        val editText: EditText = view.findViewById(R.id.editText_value)

        // Checking a mode's radio button also enables that mode's input, and unchecking disables
        // it.
        fun setRadioColumnEnable(enable: Boolean) {
            radioButtonColumn.isChecked = enable
            spinner.isEnabled = enable
        }
        fun setRadioValueEnable(enable: Boolean) {
            radioButtonValue.isChecked = enable
            editText.isEnabled = enable
        }
        setRadioColumnEnable(false)
        setRadioValueEnable(false)

        // Each listener acts only when its button becomes checked. The other button being set to
        // unchecked fires its listener with false, which does nothing, so the two calls cannot
        // loop.
        radioButtonColumn.setOnCheckedChangeListener { _, isChecked -> if (isChecked) {
            setRadioColumnEnable(isChecked)
            setRadioValueEnable(!isChecked)
        } }
        radioButtonValue.setOnCheckedChangeListener { _, isChecked -> if (isChecked) {
            setRadioColumnEnable(!isChecked)
            setRadioValueEnable(isChecked)
        }}

        val columns = initColumnsSpinner(thing, spinner)
        // A null key selects value mode with empty text, and "nx:name" selects value mode
        // prefilled with the current name. Any other key selects column mode with the spinner set
        // to that key's index in the sorted list. A key absent from metadataAttributes gives
        // indexOf -1.
        when (thing.nameAttributeKey) {
            null -> setRadioValueEnable(true)
            "nx:name" -> {
                setRadioValueEnable(true)
                editText.setText(thing.name)
            }
            else -> {
                setRadioColumnEnable(true)
                spinner.setSelection(columns.indexOf(thing.nameAttributeKey))
            }
        }
        // Hiding changes only visibility; the mode checked above still decides what confirm does.
        if (!canEditViaKeysSelection) keysSelectionLayout.visibility = View.GONE

        showDialog(
                iconId = R.drawable.ic_edit_black_18dp,
                titleId = R.string.thing_name_edition_title,
                content = view,
                positiveClickListener = View.OnClickListener {
                    // Evaluated before the branches below change nameAttributeKey, so the event
                    // label reflects the key as it stood when the dialog opened.
                    val attributeName = if (thing.nameAttributeKey != null &&
                            "nx:name" != thing.nameAttributeKey) {
                        context.resources.getString(R.string.thing_name_key, thing.nameAttributeKey)
                    } else {
                        context.resources.getString(R.string.thing_name)
                    }

                    if (radioButtonColumn.isChecked) {
                        // A position outside columns makes getOrNull return null. The listener
                        // then returns without a request and the dialog stays open. getValue
                        // cannot miss here, because selectedName comes from the metadata keys.
                        val selectedName = columns.getOrNull(spinner.selectedItemPosition) ?: return@OnClickListener
                        val attributeValue = thing.metadataAttributes.getValue(selectedName)
                        // The Thing object is changed before the request is sent.
                        thing.name = attributeValue
                        thing.nameAttributeKey = selectedName

                        // Column mode sends the selected key with a null name.
                        updateThingName(
                                thing.id,
                                selectedName,
                                null
                        ) {
                            RxBus.publish(
                                    OnThingNameUpdatedEvent(
                                            attributeName, attributeValue))
                            dialog.dismiss()
                        }
                    }
                    else {
                        // Value mode sends whatever text is present, even an empty string, with a
                        // null key.
                        val name = editText.text.toString()
                        thing.name = name
                        thing.nameAttributeKey = "nx:name"

                        updateThingName(thing.id, null, name) {
                            RxBus.publish(OnThingNameUpdatedEvent(attributeName, name))
                            dialog.dismiss()
                        }
                    }
                }
        )
    }

    /**
     * The returned Disposable is dropped, hence the suppression. The request runs on the io
     * scheduler and the callbacks run on the main thread. doOnSubscribe runs on the calling
     * thread, the click handler, to show progress. doOnSuccess runs before doFinally, so progress
     * is hidden after the success callback and after any error alert.
     */
    @SuppressLint("CheckResult")
    private fun updateThingName(thingId: URI,
                                nameAttributeKey: String?,
                                name: String?,
                                doOnSuccess: () -> Unit) {
        OpenBleamThing.getInstance()
                .updateThingName(thingId, nameAttributeKey, name)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showProgressLoading() }
                .doOnSuccess { doOnSuccess() }
                .doOnError { onError(context, it) }
                .doFinally { hideProgressLoading() }
                .subscribe()
    }
}
