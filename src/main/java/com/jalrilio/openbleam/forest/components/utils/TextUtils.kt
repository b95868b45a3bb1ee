/*
 * Helpers for checking email-shaped strings and for picking one label from a map keyed by
 * language. The label choice prefers the device language, then English, then the first value.
 */
package com.jalrilio.openbleam.forest.components.utils

import android.text.TextUtils
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Email Utils
 */
fun String.isEmailValid(): Boolean {

    val EMAIL_ADDRESS_PATTERN = Pattern.compile("^[(a-zA-Z-0-9-\\_\\+\\.)]+@[(a-zA-Z0-9-\\_\\.)]+\\.[(a-zA-z)]+$")

    val matcher: Matcher = EMAIL_ADDRESS_PATTERN.matcher(this)
    // matches() needs the whole receiver to fit the pattern, so text around a valid address fails.
    return matcher.matches()
}

/**
 * Label Utils
 */
@JvmName("labelLocalizedExt")
fun Map<String, String>?.labelLocalized(): String = labelLocalized(this)

fun labelLocalized(labels: Map<String, String>?): String {
    // Returned unchanged when labels is null or empty.
    var localizedLabel = ""

    labels?.also { map ->
        val size = map.size
        when {
            // A single entry is returned whatever its key, so {"fr": "Bonjour"} gives "Bonjour"
            // even on an English device.
            size == 1 -> {
                return map.values.first()
            }
            size > 1 -> {
                map.forEach { (language, label) ->
                    if (language.isNotEmpty()) {
                        // A device-language match overwrites an English one; English is taken
                        // only while nothing has matched yet.
                        if (language.startsWith(Locale.getDefault().language) || (language.startsWith(Locale.ENGLISH.language) && localizedLabel.isEmpty())) {
                            localizedLabel = label
                        }
                    }
                }
            }
        }

        // This also covers the case where the matched label was itself empty, so the first value
        // in map iteration order is used.
        if (TextUtils.isEmpty(localizedLabel)) {
            localizedLabel = map.values.firstOrNull().orEmpty()
        }
    }

    return localizedLabel
}
