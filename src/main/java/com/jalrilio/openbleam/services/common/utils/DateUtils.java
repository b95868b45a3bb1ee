/*
 * Formats and parses the UTC date-time text exchanged with the server, and formats dates for
 * display, either in the device locale or as relative headers. Parsing tries the pattern with
 * milliseconds first, then the one without. DateDelayInterval compares a date against local
 * midnight boundaries built with Calendar.
 */
package com.jalrilio.openbleam.services.common.utils;

import android.content.Context;

import com.jalrilio.openbleam.services.common.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates the server sends and expects are ISO 8601 in UTC, e.g. "2021-03-04T10:15:30.000Z".
 */
public final class DateUtils {

    /**
     * 'Z' is a quoted literal, not a zone field, so the text is only right when the formatter's
     * zone is UTC.
     */
    public static final String UTC_DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String UTC_DATE_TIME_PATTERN_WITHOUT_MILLIS = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private DateUtils() {
    }

    public static String getGMTDate(String pattern, Date date) {
        // A new formatter is made on each call, since SimpleDateFormat keeps state while it works.
        // Locale.US keeps the digits ASCII.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(date);
    }

    /**
     * Now, as UTC ISO 8601 text.
     */
    public static String getUtcDateTime() {
        return getGMTDate(UTC_DATE_TIME_PATTERN, new Date());
    }

    /**
     * Throws IllegalArgumentException when the text is not an ISO 8601 UTC date-time (with or
     * without milliseconds).
     */
    public static Date convertUtcDateTimeToDate(String utcDateTime) {
        try {
            // "2021-03-04T10:15:30Z" fails here at the missing '.', then parses with the second
            // pattern.
            return parseUtc(UTC_DATE_TIME_PATTERN, utcDateTime);
        } catch (ParseException e) {
            try {
                return parseUtc(UTC_DATE_TIME_PATTERN_WITHOUT_MILLIS, utcDateTime);
            } catch (ParseException e1) {
                throw new IllegalArgumentException("Not a UTC date-time: " + utcDateTime, e1);
            }
        }
    }

    /**
     * Like convertUtcDateTimeToDate, but null when the text is null or not a date.
     */
    public static Date getUtcStringToDate(String utcDateTime) {
        if (utcDateTime == null) return null;
        try {
            return convertUtcDateTimeToDate(utcDateTime);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Date parseUtc(String pattern, String text) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Strict parsing: a month of 13 is rejected rather than rolled into the next year.
        dateFormat.setLenient(false);
        return dateFormat.parse(text);
    }

    /**
     * The date in the locale's default style, or "" without a date.
     */
    public static String getDefaultDateFormat(Date date, Locale locale) {
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.DEFAULT, locale).format(date);
    }

    /**
     * The date and time as the device settings format them, or "" without a date.
     */
    public static String getFormattedDate(Context context, Date date) {
        if (date == null) {
            return "";
        }
        // The date and the time are each in the user's format, joined by one space.
        return android.text.format.DateFormat.getDateFormat(context).format(date) + " "
                + android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * How long ago a date is, as the header of a list of dated items.
     */
    public enum DateDelayInterval {
        TODAY(R.string.openbleam_services_date_interval_today),
        YESTERDAY(R.string.openbleam_services_date_interval_yesterday),
        THIS_WEEK(R.string.openbleam_services_date_interval_this_week),
        THIS_MONTH(R.string.openbleam_services_date_interval_this_month),
        OLDER(R.string.openbleam_services_date_interval_older);

        private final int labelResId;

        DateDelayInterval(int labelResId) {
            this.labelResId = labelResId;
        }

        private static DateDelayInterval of(Date date) {
            // Midnight at the start of today, in the device's zone.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            // Dates later today and any future date are TODAY.
            if (!date.before(today.getTime())) {
                return TODAY;
            }
            Calendar limit = (Calendar) today.clone();
            limit.add(Calendar.DAY_OF_MONTH, -1);
            if (!date.before(limit.getTime())) {
                return YESTERDAY;
            }
            limit = (Calendar) today.clone();
            // This is the start of the current week by the locale's first day. When today is that
            // day, the bound equals today's midnight, so nothing lands here. Because this check
            // runs after YESTERDAY, yesterday stays YESTERDAY even when it falls in the previous
            // week.
            limit.set(Calendar.DAY_OF_WEEK, limit.getFirstDayOfWeek());
            if (!date.before(limit.getTime())) {
                return THIS_WEEK;
            }
            limit = (Calendar) today.clone();
            // The checks run in order. With Monday weeks and today Wednesday the 2nd, Monday the
            // 31st of last month is THIS_WEEK, not OLDER.
            limit.set(Calendar.DAY_OF_MONTH, 1);
            if (!date.before(limit.getTime())) {
                return THIS_MONTH;
            }
            return OLDER;
        }

        /**
         * The date must not be null, since of() calls before() on it.
         */
        public static String getStringDateInterval(Context context, Date date) {
            return context.getString(of(date).labelResId);
        }
    }
}
