package com.jalrilio.openbleam.willow.tasks;

import android.content.Context;

import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;

/**
 * A kind of task. Subclasses carry @WillowTaskDefinition, whose id is the task type.
 */
public abstract class TaskDefinition {

    public String getName() {
        return getClass().getAnnotation(WillowTaskDefinition.class).id();
    }

    /**
     * Builds the instance showing the task, for a configuration of the annotation's class.
     */
    public abstract TaskInstance<?> getView(WillowEngine engine, Context androidContext, TaskConfiguration configuration);
}
