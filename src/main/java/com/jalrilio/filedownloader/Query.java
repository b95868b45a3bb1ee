/*
 * A query parameter rendered by toString as name=value. Both parts are form-encoded in UTF-8, so a
 * space becomes '+'.
 */
package com.jalrilio.filedownloader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class Query {

    private final String name;
    private final String value;

    Query(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        try {
            return URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8, so this only satisfies the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
