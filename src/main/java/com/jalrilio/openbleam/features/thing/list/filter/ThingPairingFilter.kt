/*
 * Pairing filter for the thing list whose only state is the checked radio id, plus factories for
 * its three values. It is parcelled as one int holding checkedId, which CREATOR reads back, so a
 * parcelled filter keeps its id.
 */
package com.jalrilio.openbleam.features.thing.list.filter

import android.os.Parcel
import android.os.Parcelable
import com.jalrilio.openbleam.features.list.ListRadioBoxFilter

open class ThingPairingFilter(override val checkedId: Int) : ListRadioBoxFilter(checkedId) {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ThingPairingFilter> = object : Parcelable.Creator<ThingPairingFilter> {
            override fun createFromParcel(source: Parcel): ThingPairingFilter {
                return ThingPairingFilter(source.readInt())
            }

            override fun newArray(size: Int): Array<ThingPairingFilter?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This single int is all that CREATOR reads back, so writer and reader must change
        // together.
        dest.writeInt(checkedId)
    }
}

/** Things paired or not (checkedId 0). */
fun allFilter() = ThingPairingFilter(0)

/** Paired things only (checkedId 1). */
fun pairedFilter() = ThingPairingFilter(1)

/** Unpaired things only (checkedId 2). */
fun unpairedFilter() = ThingPairingFilter(2)
