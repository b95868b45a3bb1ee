/*
 * Runs a saving step: when resumed, it evaluates the configured data script, writes the result as
 * pretty-printed JSON to a file in the app's private files directory, and publishes the value in
 * the engine context. The constructor sets "success" to false, so a later step sees false unless
 * resume() gets through the write. engine.next() sits in resume()'s finally block, so the flow
 * moves on after both success and failure.
 */
package com.jalrilio.openbleam.willow.tasks.DataSaver;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DataSaverInstance extends TaskInstance<DataSaverConfiguration> {

    private final View view;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public DataSaverInstance(final WillowEngine engine,
                             final Context androidContext,
                             final DataSaverConfiguration configuration) {
        super(engine, androidContext, configuration);
        view = LayoutInflater.from(androidContext).inflate(R.layout.task_data_saver, null);
        engine.addToContext("success", false);
    }

    @Override
    public View getAndroidView() {
        return view;
    }

    @Override
    public void resume() {
        // There is one file per task id, replaced on each run: an id of "abc" gives
        // files/abc.json, and FileWriter truncates any earlier content.
        File file = new File(androidContext.getFilesDir(), configuration.getUniqueId() + ".json");
        Log.i("willow", "file=" + file.getAbsolutePath());
        try {
            Object data = engine.evaluateScript(configuration.getData());
            Log.i("willow", "data=" + data);
            String json = GSON.toJson(data);
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(json);
            }

            // This is reached only if the write succeeded, so "data" and the global copy are never
            // set for a value that failed to save.
            engine.addToContext("data", data);
            if (configuration.getGlobalVariableName() != null) {
                engine.addToGlobalContext(configuration.getGlobalVariableName(), data);
            }

            engine.addToContext("success", true);
        } catch (IOException | JsonIOException e) {
            Log.e("willow", e.getMessage(), e);
        } finally {
            engine.next();
        }
    }

}
