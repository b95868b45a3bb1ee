/*
 * Registers the Trial Pager task type and wraps its configuration in a new TrialPagerInstance on
 * request.
 */
package com.jalrilio.openbleam.willow.tasks.TrialPager;

import android.content.Context;

import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

/**
 * The id is what getName returns, and configurationClass is the type getView casts to.
 */
@WillowTaskDefinition(id = "common.TrialPager", prettyName = "Trial Pager", configurationClass = TrialPagerConfiguration.class, description = "Show pages one after the other")
public class TrialPagerDefinition extends TaskDefinition {

    @Override
    public TaskInstance<?> getView(final WillowEngine engine, final Context androidContext, final TaskConfiguration configuration) {
        // A configuration of another class throws ClassCastException here.
        return new TrialPagerInstance(engine, androidContext, (TrialPagerConfiguration) configuration);
    }
}
