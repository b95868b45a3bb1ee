/*
 * Registers the Ubcode Reader task type and builds a UbcodeReaderInstance from its configuration
 * when the task is shown.
 */
package com.jalrilio.openbleam.willow.tasks.UbcodeReader;

import android.content.Context;

import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

/**
 * getName returns this id, and configurationClass must agree with the cast in getView.
 */
@WillowTaskDefinition(id = "common.UbcodeReader", prettyName = "Ubcode Reader", configurationClass = UbcodeReaderConfiguration.class, description = "Read an ubcode with the camera")
public class UbcodeReaderDefinition extends TaskDefinition {

    @Override
    public TaskInstance<?> getView(final WillowEngine engine, final Context androidContext, final TaskConfiguration configuration) {
        // A configuration of any other class throws ClassCastException here.
        return new UbcodeReaderInstance(engine, androidContext, (UbcodeReaderConfiguration) configuration);
    }
}
