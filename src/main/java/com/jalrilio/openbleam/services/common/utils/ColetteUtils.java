package com.jalrilio.openbleam.services.common.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the rest of the app, by a broadcast kept inside the app's package, that a ubcode was
 * scanned.
 */
public final class ColetteUtils {

    public static final String ACTION_UBCODE_SCANNED = "com.jalrilio.openbleam.services.common.action.UBCODE_SCANNED";

    private ColetteUtils() {
    }

    public static void postUbcodeScannedEvent(Context context, String ubcode) {
        Intent intent = new Intent(ACTION_UBCODE_SCANNED);
        intent.setPackage(context.getPackageName());
        intent.putExtra("ubcode", ubcode);
        context.sendBroadcast(intent);
    }
}
