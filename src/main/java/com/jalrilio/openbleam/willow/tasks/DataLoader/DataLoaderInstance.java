/*
 * Loads a JSON file from the app's private files directory and publishes the parsed value to the
 * engine. The value goes into the current context as "data" and, if a name is configured, into the
 * global context. The constructor sets "success" to false. resume reads the file on every call and
 * always advances the engine, whether the load succeeded or not.
 */
package com.jalrilio.openbleam.willow.tasks.DataLoader;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DataLoaderInstance extends TaskInstance<DataLoaderConfiguration> {
    /**
     * Pretty printing only affects serialization, not the parsing done here.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final View view;

    public DataLoaderInstance(WillowEngine engine, Context androidContext, DataLoaderConfiguration configuration) {
        super(engine, androidContext, configuration);
        this.view = LayoutInflater.from(androidContext).inflate(R.layout.task_data_loader, null);
        // Starts as false, so a missing, unreadable or empty file leaves it false.
        engine.addToContext("success", false);
    }

    @Override
    public View getAndroidView() {
        return view;
    }

    @Override
    public void resume() {
        // The file name is the configuration's unique id plus ".json"; for an id of "abc" it is
        // files/abc.json.
        final File file = new File(androidContext.getFilesDir(), configuration.getUniqueId() + ".json");
        Log.i("willow", "file=" + file.getAbsolutePath());
        try (final FileReader fileReader = new FileReader(file)) {
            // Parsing as Object gives Gson's generic maps, lists, strings, Doubles and booleans;
            // an empty file yields null, so nothing is published.
            final Object data = GSON.fromJson(fileReader, Object.class);
            Log.i("willow", "data=" + data);
            if (data != null) {
                engine.addToContext("data", data);
                if (configuration.getGlobalVariableName() != null) {
                    engine.addToGlobalContext(configuration.getGlobalVariableName(), data);
                }
                engine.addToContext("success", true);
            }
        } catch (IOException | JsonSyntaxException | JsonIOException e) {
            Log.e("willow", e.getMessage(), e);
        } finally {
            // next runs after success, after a caught error and before any other exception
            // propagates.
            engine.next();
        }
    }
}
