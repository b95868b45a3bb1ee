/*
 * Reads a whole asset into memory and decodes it as one UTF-8 string.
 */
package com.jalrilio.openbleam.services.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class AssetsUtils {

    private AssetsUtils() {
    }

    /**
     * The asset's text read as UTF-8, or null when the asset cannot be read.
     */
    public static String loadAssetTextAsString(Context context, String name) {
        // try-with-resources closes the stream on both the normal and the failing path.
        try (InputStream inputStream = context.getAssets().open(name)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            // Decoding once at the end keeps intact a multi-byte UTF-8 character that is split
            // across two 8192-byte reads.
            return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
