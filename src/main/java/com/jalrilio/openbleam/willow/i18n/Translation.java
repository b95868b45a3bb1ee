/*
 * Reads a YAML asset of string pairs into a HashMap tagged with a language id. Lookups then use
 * the inherited HashMap methods.
 */
package com.jalrilio.openbleam.willow.i18n;

import android.content.Context;
import android.util.Log;

import com.esotericsoftware.yamlbeans.YamlReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class Translation extends HashMap<String, String> {

    private final String languageId;

    /**
     * Private, so instances come only from loadFromAssets, already filled from a YAML asset.
     */
    private Translation(final String languageId) {

        this.languageId = languageId;
    }

    public static Translation loadFromAssets(

        final Context context,
        final String assetName,
        final String languageId

    ) {

        // Stays null unless the reader yields a map, so callers get null for an empty document or
        // any I/O failure.
        Translation result = null;
        try (final InputStreamReader isr = new InputStreamReader(context.getAssets().open(assetName))) {

            // The top-level YAML node is taken as a mapping of strings to strings. The cast is
            // unchecked, so wrong value types are not caught here.
            @SuppressWarnings("unchecked")
            final HashMap<String, String> map = (HashMap<String, String>) new YamlReader(isr).read();
            if (map != null) {

                result = new Translation(languageId);
                result.putAll(map);
            }
        }

        catch (final IOException e) {

            // The failure is logged and swallowed, and the method returns null instead of
            // throwing.
            Log.e("willow", e.getMessage(), e);
        }
        return result;
    }

    public String getLanguageId() {

        return languageId;
    }
}
