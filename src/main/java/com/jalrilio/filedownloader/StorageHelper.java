/*
 * Static file helpers. Every lookup builds new File(folderPath, name) without checks, so
 * existsFile, getLastModified and getFile all refer to the same path.
 */
package com.jalrilio.filedownloader;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A download is written to the cache directory under its name, then moved into the folder.
 */
class StorageHelper {

    static boolean existsFile(String name, String folderPath) {
        return getFile(name, folderPath).exists();
    }

    /**
     * The file's last modification as an HTTP-date.
     */
    static String getLastModified(String name, String folderPath) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe. A missing file has
        // lastModified 0, which formats as the epoch in GMT.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(getFile(name, folderPath).lastModified()));
    }

    static OutputStream getCacheOutputStream(Context context, String name) throws IOException {
        return new FileOutputStream(new File(context.getCacheDir(), name));
    }

    static void move(Context context, String name, String path) {
        File folder = new File(path);
        // The result of mkdirs is ignored. If the rename then fails, the failure is only logged
        // and the caller is not told.
        folder.mkdirs();
        if (!new File(context.getCacheDir(), name).renameTo(new File(folder, name))) {
            Logger.e("Can't move file: " + name + " to folder: " + path);
        }
    }

    static File getFile(String name, String path) {
        return new File(path, name);
    }
}
