/*
 * Text filter on a thing's unique id; being a data class, two filters with the same text are
 * equal. It is parcelled as one nullable string that CREATOR reads back, so a null text stays null
 * after parcelling.
 */
package com.jalrilio.openbleam.features.thing.list.filter

import android.os.Parcel
import android.os.Parcelable
import com.jalrilio.openbleam.features.list.ListTextFilter

data class ThingUniqueIdFilter(override val text: String?) : ListTextFilter(text) {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ThingUniqueIdFilter> = object : Parcelable.Creator<ThingUniqueIdFilter> {
            override fun createFromParcel(source: Parcel): ThingUniqueIdFilter {
                return ThingUniqueIdFilter(source.readString())
            }

            override fun newArray(size: Int): Array<ThingUniqueIdFilter?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
    }
}
