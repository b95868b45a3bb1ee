/*
 * Holds the single Open Document setting, the path of the PDF, as a smart text string for the
 * engine to evaluate.
 */
package com.jalrilio.openbleam.willow.tasks.OpenDocument;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;

import lombok.Data;

/**
 * Open Document specific part of the configuration.
 */
@Data
public class OpenDocumentBindings {

    @WillowProperty(description = "URL of the PDF document", prettyName = "Path", type = Type.SMART_TEXT)
    private String path;
}
