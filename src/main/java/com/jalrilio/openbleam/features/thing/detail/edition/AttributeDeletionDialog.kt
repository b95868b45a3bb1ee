/*
 * Shows a confirmation dialog for deleting one metadata attribute of a thing and performs the
 * deletion through OpenBleamThing. Confirming starts the request. On success,
 * OnAttributeDeletedEvent is published on RxBus and the dialog is dismissed. An error is passed to
 * onError and the dialog stays open.
 */
package com.jalrilio.openbleam.features.thing.detail.edition

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.thing.R
import com.jalrilio.openbleam.features.thing.detail.OnAttributeDeletedEvent
import com.jalrilio.openbleam.services.thing.OpenBleamThing
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URI

class AttributeDeletionDialog(context: Context) : BaseThingDetailEditionDialog(context) {

    fun show(thingId: URI, key: String) {
        val view: View = LayoutInflater.from(context).inflate(R.layout.thing_deletion_view, null)
        val message: TextView = view.findViewById(R.id.textView_message)

        // The key is formatted into the message so the user sees which attribute will be removed.
        message.text = context.resources.getString(R.string.thing_attributes_deletion_message, key)

        showDialog(R.drawable.ic_delete_black_18dp, R.string.thing_attributes_deletion_title, view, View.OnClickListener {
            removeMetadataAttributeValues(thingId, key) {
                RxBus.publish(OnAttributeDeletedEvent(key))
                dialog.dismiss()
            }
        })
    }

    /**
     * The request runs on the io scheduler and its callbacks on the main thread. Progress is shown
     * when the request is subscribed and hidden in doFinally after either outcome. doOnSuccess
     * runs only after the removal succeeds.
     */
    fun removeMetadataAttributeValues(thingId: URI, key: String, doOnSuccess: () -> Unit) {
        OpenBleamThing.getInstance().removeMetadataAttributeValues(thingId, key)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showProgressLoading() }
                .doOnSuccess { doOnSuccess() }
                .doOnError { onError(context, it) }
                .doFinally { hideProgressLoading() }
                .subscribe()
    }


}
