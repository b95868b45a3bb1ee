/*
 * Saves the workflow's position and moves on without user input. On resume it snapshots the
 * engine's current task and context into a WorkflowState and writes it as pretty-printed JSON to a
 * path evaluated from the bindings. It then advances the workflow. A failed write is only logged,
 * and the workflow continues either way. The inflated view is only what is displayed while this
 * happens.
 */
package com.jalrilio.openbleam.willow.tasks.StateSaver;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

import java.io.FileWriter;
import java.io.IOException;

public class StateSaverInstance extends TaskInstance<StateSaverConfiguration> {
    /**
     * One static Gson is shared by every instance; pretty printing writes an indented, multi-line
     * file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final View view;

    public StateSaverInstance(final WillowEngine engine, final Context context, final StateSaverConfiguration configuration) {
        super(engine, context, configuration);
        view = LayoutInflater.from(context).inflate(R.layout.task_state_saver, null);
    }

    @Override
    public View getAndroidView() {
        return view;
    }

    @Override
    public void resume() {
        super.resume();
        final WorkflowState workflowState = new WorkflowState(engine.getCurrentTask(), engine.getCurrentContext());
        final StateSaverBindings bindings = configuration.getBindings();
        final String path = engine.evaluateAsString(bindings.getPath());
        // FileWriter replaces any existing file at that path, and try-with-resources closes it
        // whether or not serialization throws.
        try(final FileWriter fileWriter = new FileWriter(path)) {
            GSON.toJson(workflowState, fileWriter);
        } catch(final IOException ioException) {
            Log.e("willow", ioException.getMessage(), ioException);
        }
        // Runs after both success and the logged failure, so a save error never holds the workflow
        // on this task.
        engine.next();
    }
}
