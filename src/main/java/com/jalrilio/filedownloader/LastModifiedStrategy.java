package com.jalrilio.filedownloader;

/**
 * How a file already downloaded asks the server for changes: an If-Modified-Since header, a
 * synchronized_date query parameter, or not at all.
 */
public enum LastModifiedStrategy {
    HEADER, QUERY, NONE
}
