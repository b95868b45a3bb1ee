/*
 * Registers the task type common.BarcodeScanner and builds its running instance from a
 * configuration.
 */
package com.jalrilio.openbleam.willow.tasks.BarcodeScanner;

import android.content.Context;

import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

/**
 * readWorkflow takes configurationClass from this annotation to parse the task's YAML map.
 */
@WillowTaskDefinition(id = "common.BarcodeScanner", prettyName = "Barcode Scanner", configurationClass = BarcodeScannerConfiguration.class, description = "Scan a barcode with the camera (ZXing) and store its format and content")
public class BarcodeScannerDefinition extends TaskDefinition {

    @Override
    public TaskInstance<?> getView(final WillowEngine engine, final Context androidContext, final TaskConfiguration configuration) {
        // The cast holds for configurations that readWorkflow built from this annotation; any
        // other TaskConfiguration subclass throws ClassCastException.
        return new BarcodeScannerInstance(engine, androidContext, (BarcodeScannerConfiguration) configuration);
    }
}
