package com.jalrilio.openbleam.forest.components.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates of the date picker component: kept as UTC ISO 8601 text, shown with a local pattern.
 */
object DateUtils {

    /**
     * The date of a UTC ISO 8601 text, or null when the text is not one.
     */
    fun getUtcStringToDate(utcDateTime: String): Date? =
        com.jalrilio.openbleam.services.common.utils.DateUtils.getUtcStringToDate(utcDateTime)

    fun toString(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    fun toUTCIso8601(date: Date): String =
        SimpleDateFormat(com.jalrilio.openbleam.services.common.utils.DateUtils.UTC_DATE_TIME_PATTERN, Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
}
