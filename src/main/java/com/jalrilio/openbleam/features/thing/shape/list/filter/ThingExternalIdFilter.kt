/*
 * A Parcelable list filter that holds an external id text, written to and read from the parcel as
 * one string.
 */
package com.jalrilio.openbleam.features.thing.shape.list.filter

import android.os.Parcel
import android.os.Parcelable
import com.jalrilio.openbleam.features.list.ListTextFilter

/**
 * The text overrides ListTextFilter's; equality follows it.
 */
data class ThingExternalIdFilter(override val text: String) : ListTextFilter(text), Parcelable {

    /**
     * Reads the string that writeToParcel wrote; text is non-null, so the !! holds for parcels
     * made here.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Exposes CREATOR as a static field, which is where Android looks for it when unparceling.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<ThingExternalIdFilter> {
            override fun createFromParcel(parcel: Parcel): ThingExternalIdFilter = ThingExternalIdFilter(parcel)

            override fun newArray(size: Int): Array<ThingExternalIdFilter?> = arrayOfNulls(size)
        }
    }
}
