package com.jalrilio.openbleam.services.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * The identity of this installation of the app: made once, on the first start, and kept in the
 * "installationId" preference.
 */
public final class OpenBleamInstallation {

    private OpenBleamInstallation() {
    }

    public static void initialize(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!preferences.contains("installationId")) {
            preferences.edit().putString("installationId", UUID.randomUUID().toString()).apply();
        }
    }
}
