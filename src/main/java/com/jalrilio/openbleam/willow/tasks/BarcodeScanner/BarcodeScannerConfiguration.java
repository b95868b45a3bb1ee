/*
 * Configuration of the barcode-scanning task, filled by Gson from the YAML map of a task whose
 * type is common.BarcodeScanner, so each field name is the YAML key it reads. Every property is
 * optional and held as a String, including the SMART_BOOLEAN flags, so a YAML value arrives as
 * text. The defaults stated in the descriptions are not set here, so an absent key leaves its
 * field null. Lombok's equals, hashCode and toString also take in the TaskConfiguration fields.
 */
package com.jalrilio.openbleam.willow.tasks.BarcodeScanner;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Barcode Scanner configuration. Outputs: barcodeFormat, content.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class BarcodeScannerConfiguration extends TaskConfiguration {

    @WillowProperty(description = "Text shown above the preview", prettyName = "Instructions", optional = true, type = Type.SMART_TEXT)
    private String instructions;

    @WillowProperty(description = "Whether formats not listed are read; true by default", prettyName = "Default activation", optional = true, type = Type.SMART_BOOLEAN)
    private String defaultActivation;

    @WillowProperty(description = "Unwarp and binarize the image when plain decoding fails; true by default", prettyName = "Advanced preprocessing", optional = true, type = Type.SMART_BOOLEAN)
    private String advancedPreprocessing;

    @WillowProperty(description = "Decode the preview frames; true by default", prettyName = "Stream enabled", optional = true, type = Type.SMART_BOOLEAN)
    private String streamEnabled;

    @WillowProperty(description = "Take and decode a picture on a tap; false by default", prettyName = "Picture enabled", optional = true, type = Type.SMART_BOOLEAN)
    private String pictureEnabled;

    @WillowProperty(description = "Show the flash and camera side settings; true by default", prettyName = "Show settings", optional = true, type = Type.SMART_BOOLEAN)
    private String showSettings;

    /**
     * This text and the next three are labels for the flash and camera side controls; each is null
     * when not given.
     */
    @WillowProperty(prettyName = "Turn on flash text", optional = true, type = Type.SMART_TEXT)
    private String turnOnFlashText;

    @WillowProperty(prettyName = "Turn off flash text", optional = true, type = Type.SMART_TEXT)
    private String turnOffFlashText;

    @WillowProperty(prettyName = "Flip to back text", optional = true, type = Type.SMART_TEXT)
    private String flipToBackText;

    @WillowProperty(prettyName = "Flip to front text", optional = true, type = Type.SMART_TEXT)
    private String flipToFrontText;

    /**
     * A STRUCT whose sub-keys are the FormatSet fields; leaving the key out leaves formats null.
     */
    @WillowProperty(description = "Activation of each format", prettyName = "Formats", optional = true, type = Type.STRUCT)
    private FormatSet formats;
}
