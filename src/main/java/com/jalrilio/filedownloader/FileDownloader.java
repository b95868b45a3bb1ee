/*
 * Static entry point. initialize stores the application context, default strategy, folder path and
 * logging flag, and every later task and file lookup reads these. initialize must therefore run
 * before any other call.
 */
package com.jalrilio.filedownloader;

import android.content.Context;

import java.io.File;

/**
 * Downloads files into the folder jalrilio_file_downloader of the cache directory.
 */
public class FileDownloader {

    private static final String FOLDER = "jalrilio_file_downloader";

    private static Context sContext;
    private static LastModifiedStrategy sLastModifiedStrategy;
    private static String sFolderPath;

    public static void initialize(Context context, LastModifiedStrategy lastModifiedStrategy, boolean debug) {
        // Only the application context is stored, so the static field keeps no activity alive.
        sContext = context.getApplicationContext();
        sLastModifiedStrategy = lastModifiedStrategy;
        sFolderPath = new File(context.getCacheDir(), FOLDER).getPath();
        Logger.debug = debug;
    }

    /**
     * Returns the task; its request starts with {@link FileDownloadTask#execute(Callback)}.
     */
    public static FileDownloadTask downloadFile(String url, String name) {
        return new FileDownloadTask(sContext, url, name, sFolderPath, sLastModifiedStrategy);
    }

    public static File getFile(String name) {
        return StorageHelper.getFile(name, sFolderPath);
    }

    public static void deleteFile(String name) {
        // The result of delete is ignored, so a missing file is no error.
        StorageHelper.getFile(name, sFolderPath).delete();
    }
}
