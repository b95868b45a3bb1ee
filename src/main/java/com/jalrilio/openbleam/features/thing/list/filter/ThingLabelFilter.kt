/*
 * Filter holding a list of labels, parcelled as a single string list.
 */
package com.jalrilio.openbleam.features.thing.list.filter

import android.os.Parcel
import android.os.Parcelable

import com.jalrilio.openbleam.features.list.ListFilter

data class ThingLabelFilter(val labels: List<String>) : ListFilter() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(labels)
    }

    companion object CREATOR : Parcelable.Creator<ThingLabelFilter> {
        override fun createFromParcel(parcel: Parcel): ThingLabelFilter {
            // This rebuilds the list written by writeStringList. An empty label list comes back as
            // an empty list.
            return ThingLabelFilter(parcel.createStringArrayList()!!)
        }

        override fun newArray(size: Int): Array<ThingLabelFilter?> {
            return arrayOfNulls(size)
        }
    }
}
