package com.jalrilio.openbleam.willow;

import android.content.Context;

import com.esotericsoftware.yamlbeans.YamlReader;
import com.google.gson.Gson;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinitions;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class WillowUtil {

    private static final Gson GSON = new Gson();

    /**
     * Reads a YAML workflow from the assets (see readWorkflow).
     */
    public static Workflow readWorkflowFromAssets(final Context context, final TaskDefinitions taskDefinitions, final String assetName) throws IOException {
        try (final InputStreamReader reader = new InputStreamReader(context.getAssets().open(assetName), "UTF-8")) {
            return readWorkflow(taskDefinitions, reader);
        }
    }

    /**
     * A YAML workflow: "entryPoint" (a task id) and "tasks" (task id to task map). Each task map is
     * converted into the configuration class of the definition its "type" names.
     */
    @SuppressWarnings("unchecked")
    public static Workflow readWorkflow(final TaskDefinitions taskDefinitions, final Reader reader) throws IOException {
        final Map<String, Object> root = (Map<String, Object>) new YamlReader(reader).read();
        final Map<String, TaskConfiguration> tasks = new HashMap<>();
        for (final Map.Entry<String, Map<String, Object>> task : ((Map<String, Map<String, Object>>) root.get("tasks")).entrySet()) {
            final Class<? extends TaskConfiguration> configurationClass = taskDefinitions.get((String) task.getValue().get("type"))
                    .getClass().getAnnotation(WillowTaskDefinition.class).configurationClass();
            tasks.put(task.getKey(), GSON.fromJson(GSON.toJsonTree(task.getValue()), configurationClass));
        }
        return new Workflow((String) root.get("entryPoint"), tasks);
    }
}
