/*
 * Registers the Open Document task under the id common.OpenDocument; getView builds an
 * OpenDocumentInstance from the engine, the Android context and the configuration.
 */
package com.jalrilio.openbleam.willow.tasks.OpenDocument;

import android.content.Context;

import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.annotations.WillowTaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;
import com.jalrilio.openbleam.willow.tasks.TaskDefinition;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

@WillowTaskDefinition(id = "common.OpenDocument", prettyName = "Open Document", configurationClass = OpenDocumentConfiguration.class, description = "Download a PDF document and open it in a viewer")
public class OpenDocumentDefinition extends TaskDefinition {

    @Override
    public TaskInstance<?> getView(final WillowEngine engine, final Context androidContext, final TaskConfiguration configuration) {
        // Narrows the configuration to the class named in the annotation; a different
        // TaskConfiguration subtype throws ClassCastException.
        return new OpenDocumentInstance(engine, androidContext, (OpenDocumentConfiguration) configuration);
    }
}
