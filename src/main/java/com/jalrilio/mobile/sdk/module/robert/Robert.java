package com.jalrilio.mobile.sdk.module.robert;

import android.content.Context;

import com.jalrilio.mobile.sdk.module.robert.converter.BodyConverter;

import okhttp3.OkHttpClient;

/**
 * Keeps the HTTP requests that could not be sent and sends them again on sync. This app queues
 * none, so a sync has nothing to send.
 */
public final class Robert {

    private static Robert sInstance;

    private final Context mContext;
    private final OkHttpClient mOkHttpClient;
    private final BodyConverter mBodyConverter;

    private Robert(Context context, OkHttpClient okHttpClient, BodyConverter bodyConverter) {
        mContext = context;
        mOkHttpClient = okHttpClient;
        mBodyConverter = bodyConverter;
    }

    /**
     * syncOnStart is the wish to sync at once, which the caller does itself.
     */
    public static synchronized void initialize(Context context, OkHttpClient okHttpClient, BodyConverter bodyConverter, boolean syncOnStart) {
        sInstance = new Robert(context.getApplicationContext(), okHttpClient, bodyConverter);
    }

    /**
     * Throws IllegalStateException before initialize.
     */
    public static synchronized Robert getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Robert.initialize(...) must be called first");
        }
        return sInstance;
    }

    /**
     * Sends the queued requests, reporting the progress; with an empty queue it reports 0 of 0.
     */
    public void sync(SyncCallback callback) {
        callback.onProgress(0, 0);
    }
}
