/*
 * Intent helpers: addExtra picks the putExtra overload from the value's runtime type and returns
 * the same Intent for chaining. startActivityForResult builds an explicit Intent for a reified
 * Activity type.
 */
package com.jalrilio.openbleam.services.common.ext

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

/**
 * Puts a value of any supported type as an extra; a list of Parcelables goes in as a
 * ParcelableArrayList.
 */
fun Intent.addExtra(key: String, value: Any?): Intent {
    when (value) {
        // The cast picks the String overload, so a null still stores the key, with a null value.
        null -> putExtra(key, null as String?)
        is String -> putExtra(key, value)
        is Boolean -> putExtra(key, value)
        is Int -> putExtra(key, value)
        is Long -> putExtra(key, value)
        is Double -> putExtra(key, value)
        is Parcelable -> putExtra(key, value)
        is List<*> -> if (value.all { it is Parcelable }) putParcelableArrayListExtra(key, ArrayList(value.filterIsInstance<Parcelable>())) else putExtra(key, ArrayList(value))
        is Serializable -> putExtra(key, value)
        else -> throw IllegalArgumentException("Unsupported extra type for $key")
    }
    return this
}

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, init: Intent.() -> Unit) {
    startActivityForResult(Intent(this, T::class.java).apply(init), requestCode)
}
