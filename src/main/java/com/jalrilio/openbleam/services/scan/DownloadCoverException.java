package com.jalrilio.openbleam.services.scan;

/**
 * A cover template or design the server did not deliver.
 */
public class DownloadCoverException extends Exception {

    public DownloadCoverException(String url, int code) {
        super(String.format("cover download failed with HTTP %d: %s", code, url));
    }
}
