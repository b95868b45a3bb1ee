/*
 * One request header, a name and value pair added through FileDownloadTask.addHeader.
 */
package com.jalrilio.filedownloader;

class Header {

    private final String property;
    private final String value;

    Header(String property, String value) {
        this.property = property;
        this.value = value;
    }

    String getProperty() {
        return property;
    }

    String getValue() {
        return value;
    }
}
