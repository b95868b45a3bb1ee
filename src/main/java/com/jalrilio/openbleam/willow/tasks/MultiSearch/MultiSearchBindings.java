/*
 * Holds the settings of a Multi Search task as unevaluated strings. They cover display texts for
 * the countdown, the scanner, the abort prompt and the picture preview, a script that lists the
 * ubcodes searched, and a rule that decides whether a picture may be saved. Lombok's @Data
 * generates the getters and setters.
 */
package com.jalrilio.openbleam.willow.tasks.MultiSearch;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;

import lombok.Data;

/**
 * Multi Search specific part of the configuration.
 */
@Data
public class MultiSearchBindings {

    @WillowProperty(description = "Shown during the capture countdown; %d is the seconds left", prettyName = "Do not move text", type = Type.SMART_TEXT)
    private String doNotMoveText;

    @WillowProperty(prettyName = "Scanner instructions", type = Type.SMART_TEXT)
    private String scannerInstructions;

    @WillowProperty(prettyName = "Cancel text", type = Type.SMART_TEXT)
    private String cancelScannerText;

    /**
     * These three form one set: the question and the two answer labels of the abort prompt.
     */
    @WillowProperty(prettyName = "Abort prompt", type = Type.SMART_TEXT)
    private String abortPromptText;

    @WillowProperty(prettyName = "Abort yes", type = Type.SMART_TEXT)
    private String abortYesText;

    @WillowProperty(prettyName = "Abort no", type = Type.SMART_TEXT)
    private String abortNoText;

    @WillowProperty(description = "Script giving the list of the ubcodes searched", prettyName = "Correct ubcodes", type = Type.SCRIPT)
    private String correctUbcodes;

    @WillowProperty(prettyName = "Take picture text", type = Type.SMART_TEXT)
    private String takePictureText;

    @WillowProperty(prettyName = "Preview title", type = Type.SMART_TEXT)
    private String previewTitleText;

    @WillowProperty(prettyName = "Retake picture text", type = Type.SMART_TEXT)
    private String retakePictureText;

    @WillowProperty(description = "Whether the picture may be saved; it may read seenUbcodes", prettyName = "Validation rule", type = Type.SMART_BOOLEAN)
    private String validationRule;

    /**
     * Success and failure texts are kept apart, so each outcome of the validation rule can show
     * its own label.
     */
    @WillowProperty(prettyName = "Success button text", type = Type.SMART_TEXT)
    private String successButtonText;

    @WillowProperty(prettyName = "Failure button text", type = Type.SMART_TEXT)
    private String failureButtonText;
}
