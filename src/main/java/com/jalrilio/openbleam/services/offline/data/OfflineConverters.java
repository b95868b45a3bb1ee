package com.jalrilio.openbleam.services.offline.data;

import androidx.room.TypeConverter;

import com.jalrilio.openbleam.services.common.utils.DateUtils;

import java.net.URI;
import java.util.Date;

/**
 * Column conversions of the offline database. Dates are UTC text that SQLite's datetime() reads and
 * that sorts chronologically.
 */
public class OfflineConverters {

    @TypeConverter
    public String dateToTimestamp(Date date) {
        return date == null ? null : DateUtils.getGMTDate(DateUtils.UTC_DATE_TIME_PATTERN, date);
    }

    @TypeConverter
    public Date fromTimestamp(String value) {
        return value == null ? null : DateUtils.convertUtcDateTimeToDate(value);
    }

    @TypeConverter
    public String fromURIToString(URI uri) {
        return uri == null ? null : uri.toString();
    }

    @TypeConverter
    public URI fromStringToURI(String value) {
        return value == null ? null : URI.create(value);
    }
}
