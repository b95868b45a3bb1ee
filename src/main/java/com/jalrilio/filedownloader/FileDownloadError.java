/*
 * Kinds of failure a download passes to Callback.onFailure.
 */
package com.jalrilio.filedownloader;

public enum FileDownloadError {
    NO_CONNECTION, NOT_AVAILABLE, TIME_OUT, WRITE_ERROR, UNAUTHORIZED, UNKNOWN
}
