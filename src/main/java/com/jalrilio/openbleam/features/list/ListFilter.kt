package com.jalrilio.openbleam.features.list

import android.os.Parcel
import android.os.Parcelable
import kotlin.reflect.KClass

/**
 * A filter the user puts on a list; filters travel between screens as Parcelables.
 */
abstract class ListFilter : Parcelable {

    override fun describeContents(): Int = 0
}

/**
 * A filter typed in a text field.
 */
abstract class ListTextFilter(open val text: String?) : ListFilter()

/**
 * A filter chosen among radio buttons.
 */
abstract class ListRadioBoxFilter(open val checkedId: Int) : ListFilter()

/**
 * The search text of the list.
 */
data class MainNameFilter(override val text: String?) : ListTextFilter(text) {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
    }

    companion object CREATOR : Parcelable.Creator<MainNameFilter> {
        override fun createFromParcel(parcel: Parcel): MainNameFilter = MainNameFilter(parcel.readString())

        override fun newArray(size: Int): Array<MainNameFilter?> = arrayOfNulls(size)
    }
}

/**
 * Whether filters hold a filter of the given class.
 */
fun List<ListFilter>.contains(filterClass: KClass<out ListFilter>): Boolean = any { filterClass.isInstance(it) }

@JvmName("containsFilter")
fun contains(filters: List<ListFilter>, filterClass: KClass<out ListFilter>): Boolean = filters.contains(filterClass)
