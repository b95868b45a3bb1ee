package com.jalrilio.openbleam.services.scan;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Cover templates and designs, downloaded once and kept in the cache folder under their MD5, so a
 * changed file (new MD5) is downloaded again and an unchanged one is read from the device.
 */
public final class CoverCacheService {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private CoverCacheService() {}

    public static String loadCoverTemplate(Context context, String url, String md5) throws IOException, DownloadCoverException {
        return load(context, "template-" + md5, url);
    }

    public static String loadCoverDesign(Context context, String url, String md5) throws IOException, DownloadCoverException {
        return load(context, "design-" + md5, url);
    }

    private static synchronized String load(Context context, String name, String url) throws IOException, DownloadCoverException {
        File file = new File(new File(context.getCacheDir(), "covers"), name);
        if (!file.exists()) {
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new DownloadCoverException(url, response.code());
                }
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), response.body().bytes());
            }
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
