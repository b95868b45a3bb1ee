package com.jalrilio.openbleam.willow;

import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;

import java.util.Map;

/**
 * A workflow: its tasks keyed by task id, and the id of the task it starts with.
 */
public class Workflow {

    private final String entryPoint;
    private final Map<String, TaskConfiguration> tasks;

    public Workflow(final String entryPoint, final Map<String, TaskConfiguration> tasks) {
        this.entryPoint = entryPoint;
        this.tasks = tasks;
    }

    public String getEntryPoint() {
        return entryPoint;
    }

    public Map<String, TaskConfiguration> getTasks() {
        return tasks;
    }
}
