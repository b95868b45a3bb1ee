/*
 * Filter matching a thing attribute by key and value. It is parcelable so it can travel in intents
 * and bundles.
 */
package com.jalrilio.openbleam.features.thing.list.filter

import android.os.Parcel
import android.os.Parcelable

import com.jalrilio.openbleam.features.list.ListFilter

data class ThingAttributeFilter(val key: String, val value: String) : ListFilter() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Key is written before value, and createFromParcel reads them in the same order. If the
        // two orders differ, key and value get swapped.
        dest.writeString(key)
        dest.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<ThingAttributeFilter> {
        override fun createFromParcel(parcel: Parcel): ThingAttributeFilter {
            return ThingAttributeFilter(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ThingAttributeFilter?> {
            return arrayOfNulls(size)
        }
    }
}
