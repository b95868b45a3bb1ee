package com.jalrilio.openbleam.features.thing.detail

import android.content.Intent

/** A thing was paired with the ubcode. */
data class OnPairingSuccessEvent(val ubcode: String)

/** An activity result for the image picker of the thing image dialog. */
data class OnThingImagePickedEvent(val requestCode: Int, val resultCode: Int, val data: Intent?)

/** The thing image was changed on the server. */
class OnThingImageUpdatedEvent

/** The thing name was changed on the server. */
data class OnThingNameUpdatedEvent(val label: String, val newName: String)

/** The thing unique id was changed on the server. */
data class OnThingUniqueIdUpdatedEvent(val label: String, val value: String)

/** A metadata attribute was added to the thing. */
data class OnAttributeAddedEvent(val key: String, val value: String)

/** A metadata attribute of the thing was renamed or given a new value. */
data class OnAttributeUpdatedEvent(val oldKey: String, val newKey: String, val value: String)

/** A metadata attribute was removed from the thing. */
data class OnAttributeDeletedEvent(val key: String)
