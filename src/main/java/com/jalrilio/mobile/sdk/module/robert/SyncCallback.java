package com.jalrilio.mobile.sdk.module.robert;

import com.jalrilio.mobile.sdk.module.robert.model.Request;

import java.io.IOException;

import okhttp3.Response;

/**
 * What a sync reports for each queued request. onError and onFailure return whether the request
 * is dropped from the queue.
 */
public interface SyncCallback {

    void onProgress(int processed, int total);

    void onSuccess(String hash, Response response, Request request);

    boolean onError(String hash, Response response, Request request);

    boolean onFailure(String hash, Request request, IOException exception);
}
