package com.jalrilio.filedownloader;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Names of the files whose download has started and not completed.
 */
class DownloadingRepository {

    private static final Set<String> NAMES = Collections.synchronizedSet(new HashSet<String>());

    static void insert(String name) {
        NAMES.add(name);
    }

    static void delete(String name) {
        NAMES.remove(name);
    }
}
