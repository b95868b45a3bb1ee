/*
 * Each getter reads the platform at call time: the release text, the API level as a decimal
 * string, and the default locale's language code.
 */
package com.jalrilio.openbleam.services.common.utils;

import android.os.Build;

import java.util.Locale;

/**
 * What the services tell the server about the device.
 */
public final class SystemUtils {

    private SystemUtils() {
    }

    public static String getOsName() {
        return "android";
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBuildNumber() {
        // For example, API level 30 gives "30".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
