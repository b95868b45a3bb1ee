package com.jalrilio.openbleam.willow;

import java.util.ArrayList;
import java.util.List;

/**
 * The running state of a workflow: the stack of task ids and, beside it, the stack of context
 * snapshots. Before the first task the current context is the initial one.
 */
public class Execution {

    private final Workflow workflow;
    private final WillowContext initialContext;
    private final List<String> tasksStack = new ArrayList<>();
    private final List<WillowContext> contextsStack = new ArrayList<>();
    private boolean started;

    public Execution(final Workflow workflow, final WillowContext initialContext) {
        this.workflow = workflow;
        this.initialContext = initialContext;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(final boolean started) {
        this.started = started;
    }

    public List<String> getTasksStack() {
        return tasksStack;
    }

    public List<WillowContext> getContextsStack() {
        return contextsStack;
    }

    public Workflow getWorkflow() {
        return workflow;
    }

    public String getCurrentTask() {
        return tasksStack.isEmpty() ? null : tasksStack.get(tasksStack.size() - 1);
    }

    public WillowContext getCurrentContext() {
        return contextsStack.isEmpty() ? initialContext : contextsStack.get(contextsStack.size() - 1);
    }
}
