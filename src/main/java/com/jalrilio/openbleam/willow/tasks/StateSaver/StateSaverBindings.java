/*
 * Settings specific to State Saver: one path, typed as smart text, for the file the task writes.
 */
package com.jalrilio.openbleam.willow.tasks.StateSaver;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;

import lombok.Data;

/**
 * State Saver specific part of the configuration.
 */
@Data
public class StateSaverBindings {

    @WillowProperty(description = "Path of the file written", prettyName = "Path", type = Type.SMART_TEXT)
    private String path;
}
