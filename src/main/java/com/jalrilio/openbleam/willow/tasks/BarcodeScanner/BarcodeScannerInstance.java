/*
 * Runs a barcode scanning task: it shows a camera view and, when a code is read, records it in the
 * engine and moves the engine on. The constructor evaluates configuration expressions through the
 * engine to decide the instructions text, enabled formats, advanced preprocessing, stream and
 * picture modes and the settings view, then builds a BarcodeProcessor with this instance as its
 * listener. resume hands the processor to the scanner view, and onTagRead stores the barcode
 * format and text in the engine context before calling next.
 */
package com.jalrilio.openbleam.willow.tasks.BarcodeScanner;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalrilio.mdk.cassandra.Cassandra;
import com.jalrilio.mdk.cassandra.configurator.resolution.MaximalResolutionConfigurator;
import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.components.CameraSettingsView;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BarcodeScannerInstance extends TaskInstance<BarcodeScannerConfiguration> implements TagListener {
    private final ViewGroup view;
    private final BarcodeScannerView barcodeScannerView;
    private final BarcodeProcessor barcodeProcessor;
    private final boolean streamEnabled;
    private final CameraSettingsView cameraSettingsView;

    public BarcodeScannerInstance(final WillowEngine engine, final Context context, final BarcodeScannerConfiguration configuration) {
        super(engine, context, configuration);
        // Display view
        view = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.task_barcode_scanner, null);
        final TextView txtInstructions = (TextView) view.findViewById(R.id.tbs_txt_instructions);
        // Hidden unless the instructions expression evaluates to non-null HTML.
        txtInstructions.setVisibility(View.GONE);

        final Spanned instructions = engine.evaluateAsHtml(configuration.getInstructions());
        // Update instructions
        if (instructions != null) {
            txtInstructions.setVisibility(View.VISIBLE);
            txtInstructions.setText(instructions);
        }

        final Boolean defaultActivationExpression = engine.evaluateAsBoolean(configuration.getDefaultActivation());
        // An expression that evaluates to null enables every format by default.
        final Boolean defaultActivation = defaultActivationExpression == null ? Boolean.TRUE : defaultActivationExpression;

        // Default formats
        final Map<BarcodeFormat, Boolean> formatActivation = new HashMap<>();
        // Every ZXing format starts at the default; per-format expressions below override it only
        // when they evaluate to non-null.
        for (final BarcodeFormat barcodeFormat : BarcodeFormat.values()) {
            formatActivation.put(barcodeFormat, defaultActivation);
        }

        final FormatSet formats = configuration.getFormats();
        if (formats != null) {
            // ZXING decoder
            extractFormat(formatActivation, BarcodeFormat.AZTEC, formats.getAZTEC());
            extractFormat(formatActivation, BarcodeFormat.CODABAR, formats.getCODABAR());
            extractFormat(formatActivation, BarcodeFormat.CODE_39, formats.getCODE_39());
            extractFormat(formatActivation, BarcodeFormat.CODE_93, formats.getCODE_93());
            extractFormat(formatActivation, BarcodeFormat.CODE_128, formats.getCODE_128());
            extractFormat(formatActivation, BarcodeFormat.DATA_MATRIX, formats.getDATA_MATRIX());
            extractFormat(formatActivation, BarcodeFormat.EAN_8, formats.getEAN_8());
            extractFormat(formatActivation, BarcodeFormat.EAN_13, formats.getEAN_13());
            extractFormat(formatActivation, BarcodeFormat.ITF, formats.getITF());
            extractFormat(formatActivation, BarcodeFormat.MAXICODE, formats.getMAXICODE());
            extractFormat(formatActivation, BarcodeFormat.PDF_417, formats.getPDF_417());
            extractFormat(formatActivation, BarcodeFormat.QR_CODE, formats.getQR_CODE());
            extractFormat(formatActivation, BarcodeFormat.RSS_14, formats.getRSS_14());
            extractFormat(formatActivation, BarcodeFormat.RSS_EXPANDED, formats.getRSS_EXPANDED());
            extractFormat(formatActivation, BarcodeFormat.UPC_A, formats.getUPC_A());
            extractFormat(formatActivation, BarcodeFormat.UPC_E, formats.getUPC_E());
            extractFormat(formatActivation, BarcodeFormat.UPC_EAN_EXTENSION, formats.getUPC_EAN_EXTENSION());
        }

        // Built from HashMap iteration, so format order is unspecified.
        final List<BarcodeFormat> pertinentFormats = new LinkedList<>();
        for (final Map.Entry<BarcodeFormat, Boolean> entry : formatActivation.entrySet()) {
            // Unboxing cannot meet null: the default is non-null and extractFormat only stores
            // non-null values.
            if (entry.getValue()) {
                pertinentFormats.add(entry.getKey());
            }
        }

        final Boolean advancedPreprocessingExpression = engine.evaluateAsBoolean(configuration.getAdvancedPreprocessing());
        // Advanced preprocessing is on unless the expression evaluates to false.
        final boolean advancedPreprocessing = advancedPreprocessingExpression == null ? true : advancedPreprocessingExpression;

        barcodeProcessor = new BarcodeProcessor(this, pertinentFormats, advancedPreprocessing);

        // Special procedures
        final Boolean streamEnabledExpression = engine.evaluateAsBoolean(configuration.getStreamEnabled());
        // Streaming defaults to on, while picture capture defaults to off.
        streamEnabled = streamEnabledExpression == null ? true : streamEnabledExpression;
        final Boolean pictureEnabledExpression = engine.evaluateAsBoolean(configuration.getPictureEnabled());
        final boolean pictureEnabled = pictureEnabledExpression == null ? false : pictureEnabledExpression;

        // BarcodeScannerView initialization
        barcodeScannerView = (BarcodeScannerView)view.findViewById(R.id.tbs_barcode_scanner_view);
        barcodeScannerView.setResolution(new MaximalResolutionConfigurator());

        if (pictureEnabled) {
            // A tap takes a picture and sends its JPEG bytes on; width and height are ignored
            // because the JPEG worker reads bounds itself.
            barcodeScannerView.setOnClickListener((v) -> Cassandra.getCamera().takePicture((jpegData, width, height) -> barcodeProcessor.processJpeg(jpegData)));
        }

        // Camera settings view
        cameraSettingsView = (CameraSettingsView)view.findViewById(R.id.tbs_camera_settings_view);

        final String showSettingsExpression = configuration.getShowSettings();
        final Boolean showSettingsExpressionValue;
        // Settings are shown unless the expression is present and evaluates to a non-null false.
        boolean showSettings = true;
        if (showSettingsExpression != null && (showSettingsExpressionValue = engine.evaluateAsBoolean(showSettingsExpression)) != null) {
            showSettings = showSettingsExpressionValue;
        }

        cameraSettingsView.initialize(showSettings,
                engine.evaluateAsHtmlOrDefault(configuration.getTurnOnFlashText(), R.string.str_vcs_turn_on_flash),
                engine.evaluateAsHtmlOrDefault(configuration.getTurnOffFlashText(), R.string.str_vcs_turn_off_flash),
                engine.evaluateAsHtmlOrDefault(configuration.getFlipToBackText(), R.string.str_vcs_flip_to_back),
                engine.evaluateAsHtmlOrDefault(configuration.getFlipToFrontText(), R.string.str_vcs_flip_to_front),
                (enabled) -> Cassandra.getCamera().setFlash(enabled),
                barcodeScannerView::setSide);
    }

    /**
     * Leaves the current value in place when the expression evaluates to null.
     */
    private void extractFormat(final Map<BarcodeFormat, Boolean> formatActivation, final BarcodeFormat format, final String formatExpression) {
        final Boolean formatBoolean = engine.evaluateAsBoolean(formatExpression);
        if (formatBoolean != null) {
            formatActivation.put(format, formatBoolean);
        }
    }

    @Override
    public void resume() {
        // Hands the processor to the view again on every resume, together with the stream flag.
        barcodeScannerView.prepare(barcodeProcessor, streamEnabled);
        cameraSettingsView.resume();
    }

    @Override
    public void pause() {
        // Stops only the scanner view; the settings view gets no matching pause call here.
        barcodeScannerView.terminate();
    }

    @Override
    public View getAndroidView() {
        return view;
    }

    @Override
    public void onTagRead(final Result result) {
        engine.addToContext("barcodeFormat", result.getBarcodeFormat());
        engine.addToContext("content", result.getText());
        engine.next();
    }
}
