package com.jalrilio.filedownloader;

import java.io.File;

/**
 * Receives the states of a download on the main thread.
 */
public interface Callback {

    void onFirstDownloadStart();

    void onUpdate(File oldFile);

    void onUpdateStart();

    void onProgressUpdate(long size, long currentlyDownloaded);

    void onFinish(Result result);

    void onFailure(FileDownloadError error);
}
