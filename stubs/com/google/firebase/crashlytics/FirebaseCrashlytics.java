// Stands in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served on Maven Central):
// crash reports are not sent from this host; the members the app calls keep what they are given.
package com.google.firebase.crashlytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private String userId;

    /** Keys attached to the crash reports (the scanner's current ubcode). */
    public final Map<String, String> customKeys = new ConcurrentHashMap<>();
    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }
}
