/*
 * Per-format switches of the barcode scanner, read by Gson from the keys under formats, so each
 * field name, upper case as written, is the YAML key. Each is an optional SMART_BOOLEAN kept as a
 * String and is null when its key is absent. The names match ZXing BarcodeFormat constants, the
 * format a Result passed to TagListener carries.
 */
package com.jalrilio.openbleam.willow.tasks.BarcodeScanner;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;

import lombok.Data;

/**
 * Activation of each ZXing format.
 */
@Data
public class FormatSet {

    /**
     * Lombok derives accessor names from these upper-case fields as they stand, for example
     * getAZTEC and setAZTEC.
     */
    @WillowProperty(prettyName = "AZTEC", optional = true, type = Type.SMART_BOOLEAN)
    private String AZTEC;

    @WillowProperty(prettyName = "CODABAR", optional = true, type = Type.SMART_BOOLEAN)
    private String CODABAR;

    @WillowProperty(prettyName = "CODE_39", optional = true, type = Type.SMART_BOOLEAN)
    private String CODE_39;

    @WillowProperty(prettyName = "CODE_93", optional = true, type = Type.SMART_BOOLEAN)
    private String CODE_93;

    /**
     * Names with digits and underscores are kept exactly, since Gson matches YAML keys to field
     * names character for character.
     */
    @WillowProperty(prettyName = "CODE_128", optional = true, type = Type.SMART_BOOLEAN)
    private String CODE_128;

    @WillowProperty(prettyName = "DATA_MATRIX", optional = true, type = Type.SMART_BOOLEAN)
    private String DATA_MATRIX;

    @WillowProperty(prettyName = "EAN_8", optional = true, type = Type.SMART_BOOLEAN)
    private String EAN_8;

    @WillowProperty(prettyName = "EAN_13", optional = true, type = Type.SMART_BOOLEAN)
    private String EAN_13;

    @WillowProperty(prettyName = "ITF", optional = true, type = Type.SMART_BOOLEAN)
    private String ITF;

    @WillowProperty(prettyName = "MAXICODE", optional = true, type = Type.SMART_BOOLEAN)
    private String MAXICODE;

    @WillowProperty(prettyName = "PDF_417", optional = true, type = Type.SMART_BOOLEAN)
    private String PDF_417;

    @WillowProperty(prettyName = "QR_CODE", optional = true, type = Type.SMART_BOOLEAN)
    private String QR_CODE;

    @WillowProperty(prettyName = "RSS_14", optional = true, type = Type.SMART_BOOLEAN)
    private String RSS_14;

    @WillowProperty(prettyName = "RSS_EXPANDED", optional = true, type = Type.SMART_BOOLEAN)
    private String RSS_EXPANDED;

    @WillowProperty(prettyName = "UPC_A", optional = true, type = Type.SMART_BOOLEAN)
    private String UPC_A;

    @WillowProperty(prettyName = "UPC_E", optional = true, type = Type.SMART_BOOLEAN)
    private String UPC_E;

    /**
     * In ZXing this is the add-on digits printed after a UPC or EAN code, not a symbology of its
     * own.
     */
    @WillowProperty(prettyName = "UPC_EAN_EXTENSION", optional = true, type = Type.SMART_BOOLEAN)
    private String UPC_EAN_EXTENSION;
}
