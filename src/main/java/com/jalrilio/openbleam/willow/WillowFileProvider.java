package com.jalrilio.openbleam.willow;

import android.content.Context;

import androidx.core.content.FileProvider;

/**
 * Shares the documents willow downloads (files/docs) with viewers.
 */
public class WillowFileProvider extends FileProvider {

    public static String getAuthority(final Context context) {
        return context.getPackageName() + ".willow_file_provider";
    }
}
