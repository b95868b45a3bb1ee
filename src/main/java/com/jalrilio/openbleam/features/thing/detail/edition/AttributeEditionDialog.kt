/*
 * Presents the add and edit dialogs for a thing's metadata attributes and saves the result through
 * OpenBleamThing. Both dialogs inflate the same key/value layout. On confirmation they read the
 * fields and call putMetadataAttributeValues, which either does a plain put or a remove-then-put
 * rename. Only after the save succeeds is an added or updated event published on RxBus and the
 * dialog dismissed. Failures go to onError and leave the dialog open.
 */
package com.jalrilio.openbleam.features.thing.detail.edition

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.thing.R
import com.jalrilio.openbleam.features.thing.detail.OnAttributeAddedEvent
import com.jalrilio.openbleam.features.thing.detail.OnAttributeUpdatedEvent
import com.jalrilio.openbleam.services.common.data.model.LabelI18NString
import com.jalrilio.openbleam.services.common.data.model.Thing
import com.jalrilio.openbleam.services.thing.OpenBleamThing
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URI

class AttributeEditionDialog(context: Context) : BaseThingDetailEditionDialog(context) {

    /**
     * Prefills both fields with the current pair. The original key is passed to the save, so a
     * changed key is treated as a rename.
     */
    fun showForUpdate(thing: Thing, key: String, value: String) {
        val view = LayoutInflater.from(context).inflate(R.layout.thing_attribute_view, null)
        val editTextKey: TextInputEditText = view.findViewById(R.id.editText_key)
        val editTextValue: TextInputEditText = view.findViewById(R.id.editText_value)

        editTextKey.setText(key)
        editTextValue.setText(value)

        // Only users with the workspace things privilege may rename the key
        editTextKey.isEnabled = hasWsThingsPrivilege(thing.workspaceId)
        // With the key locked, focus moves to the value field, the only editable input.
        if (!editTextKey.isEnabled) editTextValue.requestFocus()

        showDialog(R.drawable.ic_edit_black_18dp, R.string.thing_attributes_edition_title, view, View.OnClickListener {
            // Text is read when the button is clicked, so it reflects the user's edits. Values are
            // sent as typed, with no trimming or empty check here.
            val newKey = editTextKey.text.toString()
            val newValue = editTextValue.text.toString()

            putMetadataAttributeValues(thing.id, key, newKey, newValue) {
                // The event carries the original key as well as the new pair, so a subscriber can
                // find the entry that changed.
                RxBus.publish(OnAttributeUpdatedEvent(key, newKey, newValue))
                dialog.dismiss()
            }
        })
    }

    /**
     * Starts with empty fields and hints. Since there is no original key, the save always takes
     * the direct put path.
     */
    fun showForAddition(thingId: URI) {
        val view = LayoutInflater.from(context).inflate(R.layout.thing_attribute_view, null)
        val key: TextInputEditText = view.findViewById(R.id.editText_key)
        key.setHint(R.string.thing_attributes_addition_key_hint)
        val value: TextInputEditText = view.findViewById(R.id.editText_value)
        value.setHint(R.string.thing_attributes_addition_value_hint)

        showDialog(R.drawable.ic_playlist_add_black_18dp, R.string.thing_attributes_addition_title, view, View.OnClickListener {
            val newKey = key.text.toString()
            val newValue = value.text.toString()

            putMetadataAttributeValues(thingId, null, newKey, newValue) {
                RxBus.publish(OnAttributeAddedEvent(newKey, newValue))
                dialog.dismiss()
            }
        })
    }

    /**
     * oldKey is null for additions. Example: oldKey "color" with newKey "colour" removes "color",
     * then puts "colour" with one LabelI18NString. oldKey "color" with newKey "color" overwrites
     * the value in a single put.
     */
    fun putMetadataAttributeValues(thingId: URI, oldKey: String?, newKey: String, value: String, doOnSuccess: () -> Unit) {

        // A renamed key is removed first, then stored again under its new name
        if (oldKey != null && oldKey != newKey) {
            OpenBleamThing.getInstance().removeMetadataAttributeValues(thingId, oldKey)
                    .flatMapCompletable {
                        OpenBleamThing
                                .getInstance()
                                .putMetadataAttributeValues(thingId, newKey, mutableListOf(LabelI18NString(value)))
                                .toCompletable()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe { showProgressLoading() }
                    .doOnError { onError(context, it) }
                    .doOnComplete { doOnSuccess() }
                    .doFinally { hideProgressLoading() }
                    .subscribe()
        } else {
            OpenBleamThing.getInstance()
                    .putMetadataAttributeValues(thingId, newKey, mutableListOf(LabelI18NString(value)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe { showProgressLoading() }
                    .doOnSuccess { doOnSuccess() }
                    .doOnError { onError(context, it) }
                    .doFinally { hideProgressLoading() }
                    .subscribe()
        }
    }

}
