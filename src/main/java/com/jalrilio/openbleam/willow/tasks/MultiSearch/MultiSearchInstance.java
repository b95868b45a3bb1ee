/*
 * Runs a task in which the user photographs several tags at once and the result is checked against
 * a list of expected ubcodes. While scanning, each detected tag gets a green cover if its ubcode
 * is expected and a red one otherwise. A tap on the take-picture button starts a short countdown.
 * During it the frame listener collects every tag's homography per ubcode. When the countdown
 * ends, the current frame is turned into a bitmap, an averaged ellipse is drawn per ubcode, and
 * the seen ubcodes are stored in the engine context before the preview mode opens. Preview either
 * saves the picture and reports success, or offers an abort, depending on the configured
 * validation rule.
 */
package com.jalrilio.openbleam.willow.tasks.MultiSearch;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrilio.mdk.ImageProcessedWithRawDataListener;
import com.jalrilio.mdk.JalrilioScanner;
import com.jalrilio.mdk.cassandra.Cassandra;
import com.jalrilio.mdk.detrack.DeTrack;
import com.jalrilio.mdk.state.MultiTagStateMachine;
import com.jalrilio.mdk.tag.Bleam;
import com.jalrilio.mdk.tag.Tag;
import com.jalrilio.mdk.uv.Cover;
import com.jalrilio.mdk.uv.JalrilioView;
import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.components.CameraSettingsView;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MultiSearchInstance extends TaskInstance<MultiSearchConfiguration> {

    /**
     * Countdown start value; each step lasts SECOND_DURATION_IN_MS, so with 3 steps of 500 ms the
     * capture fires 1500 ms after the tap.
     */
    private static final int PICTURE_TAKING_TIME_SEC = 3;
    private static final int SECOND_DURATION_IN_MS = 500;

    /**
     * SCANNER shows the live camera view; PREVIEW shows the captured, annotated image and decides
     * whether back() is consumed locally.
     */
    enum Mode {
        SCANNER, PREVIEW
    }

    final Button nextButton;
    final ProgressBar savingProgressBar;
    private final View scannerView;
    private final View confirmView;
    private final RelativeLayout root;

    private final CameraSettingsView cameraSettingsView;
    private final TextView instrTextView;
    private final Button cancelButton;


    private final JalrilioView jalrilioView;
    private final Button takePictureButton;

    private final TextView previewTitleTextView;
    private final ImageView previewImageView;
    private final Button retakeButton;

    /**
     * Filled once in the constructor from the configured script; it stays empty if the script does
     * not return a List, and then every tag is drawn red.
     */
    private final Set<String> correctUbcodes = new HashSet<>();

    private Mode currentMode = Mode.SCANNER;

    /**
     * Last countdown value shown on the button, kept so the text is only rebuilt when the value
     * changes.
     */
    private int displaySec;
    private long takingPictureStart;
    /**
     * Replaced with a fresh map on each take-picture tap, so homographies never carry over from an
     * earlier attempt.
     */
    private Map<String, List<double[]>> homogsByUbcodes;



    /**
     * The takingPicture guard makes taps during a running countdown do nothing. The flag is set
     * last, after the map and start time, because the frame listener returns early while it is
     * false and reads both once it is true.
     */
    private View.OnClickListener onTakePictureClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!takingPicture) {
                // Disabled here and re-enabled only by enterScannerMode, so a retake is the only
                // way to capture again.
                takePictureButton.setEnabled(false);
                homogsByUbcodes = new HashMap<>();
                displaySec = PICTURE_TAKING_TIME_SEC;
                // The do-not-move text is used as a format string with the remaining step count as
                // its single argument.
                CharSequence text = Html.fromHtml(
                        String.format(
                                engine.evaluateAsString(configuration.getBindings().getDoNotMoveText()),
                                displaySec));
                takePictureButton.setText(text);
                takingPictureStart = System.currentTimeMillis();
                takingPicture = true;
            }
        }
    };

    private boolean takingPicture = false;

    /**
     * Called for each processed camera frame with its tags and raw NV21 data; it does nothing
     * unless a countdown is running.
     */
    private ImageProcessedWithRawDataListener imageProcessedWithRawDataListener = (tags, yuv, width, height) -> {
        if (!takingPicture) {
            return;
        }

        // Integer division truncates: after 1200 ms, 1200 / 500 = 2, so 3 - 2 = 1 is shown; at
        // 1500 ms the value reaches 0 and the capture branch below runs.
        int displaySec = PICTURE_TAKING_TIME_SEC - (int)((System.currentTimeMillis() - takingPictureStart) / SECOND_DURATION_IN_MS);
        if (displaySec != this.displaySec) {
            this.displaySec = displaySec;
            Spanned text = Html.fromHtml(String.format(engine.evaluateAsString(configuration.getBindings().getDoNotMoveText()), this.displaySec));
            setTakingPictureText(text);
        }

        // Frames without tags still advance the countdown; only Bleam tags contribute
        // homographies.
        for (Tag tag: tags) {
                if (tag instanceof Bleam) {
                    Bleam bleam = (Bleam) tag;
                    String ubcode = bleam.getUbcode();
                    double[] homog = bleam.getHomographyInNormalizedImage();
                    List<double[]> homogs = homogsByUbcodes.get(ubcode);
                    if (homogs == null) {
                        homogs = new LinkedList<>();
                        homogsByUbcodes.put(ubcode, homogs);
                    }

                    // A copy is stored so the collected values do not depend on the scanner
                    // leaving the returned array unchanged after the callback.
                    double[] homogCopy = new double[homog.length];
                    System.arraycopy(homog,0,homogCopy,0,homog.length);
                    homogs.add(homogCopy);
                }
        }

        // The frame that brings the countdown to zero or below is the one captured, and its tags
        // have already been added above.
        if (displaySec <= 0) {
            // Cleared first so later frames return early while this one is turned into the
            // preview.
            takingPicture = false;

            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            DeTrack.nv21ToAbgr(yuv, width, height, bmp);

            // Every ubcode with at least one homography during the countdown counts as seen,
            // whether it is expected or not.
            Set<String> seenUbcodes = new HashSet<>();
            for (Map.Entry<String, List<double[]>> ubcodeAndHomogList : homogsByUbcodes.entrySet()) {
                String ubcode = ubcodeAndHomogList.getKey();
                seenUbcodes.add(ubcode);
                double[] homog = computeAveragedHomog(ubcodeAndHomogList.getValue());

                if (correctUbcodes.contains(ubcode)) {
                    // Same colour scheme as the live covers: green for expected ubcodes, red
                    // otherwise.
                    DeTrack.colorEllipse(homog, bmp, 1.25, 128, 0, 255, 0);
                } else {
                    DeTrack.colorEllipse(homog, bmp, 1.25, 128, 255, 0, 0);
                }
            }
            // Stored for the validation rule evaluated in enterConfirmMode; back() removes it
            // again before a retake.
            this.engine.addToContext("seenUbcodes", seenUbcodes);

            // Rotates the frame by the camera's display orientation so the preview matches the
            // screen, then halves both dimensions. The rotated intermediate is recycled once the
            // scaled copy exists.
            int rotation = com.jalrilio.mdk.cassandra.Cassandra.getCamera().getDisplayOrientation();
            Matrix m = new Matrix();
            m.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
            m = new Matrix();
            m.postScale(0.5f, 0.5f);
            bmp = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(), m, false);
            rotated.recycle();
            enterConfirmMode(bmp);
        }

    };

    /**
     * Builds the view tree and starts in scanner mode. It then wires the buttons, loads the
     * expected ubcodes and installs the frame listener and the per-tag cover state machine.
     */
    public MultiSearchInstance(WillowEngine engine, Context androidContext, MultiSearchConfiguration configuration) {
        super(engine, androidContext, configuration);
        MultiSearchBindings bindings = configuration.getBindings();
        root = (RelativeLayout) LayoutInflater.from(androidContext).inflate(R.layout.task_multi_search, null);
        scannerView = root.findViewById(R.id.tms_lay_scanner);
        confirmView = root.findViewById(R.id.tms_lay_confirm);

        cameraSettingsView = root.findViewById(R.id.tms_camera_settings_view);
        instrTextView = root.findViewById(R.id.tms_txt_scanner_instr);
        cancelButton = root.findViewById(R.id.tms_btn_cancel_scanner);

        jalrilioView = root.findViewById(R.id.tms_jalrilio_view);
        takePictureButton = root.findViewById(R.id.tms_btn_take_picture);

        previewTitleTextView = root.findViewById(R.id.tms_txt_preview_title);
        previewImageView = root.findViewById(R.id.tms_img_preview);
        retakeButton = root.findViewById(R.id.tms_btn_retake);
        nextButton = root.findViewById(R.id.tms_btn_next);
        savingProgressBar = root.findViewById(R.id.tms_prgs_saving);

        enterScannerMode();

        instrTextView.setText(engine.evaluateAsHtml(bindings.getScannerInstructions()));
        cancelButton.setText(engine.evaluateAsHtml(bindings.getCancelScannerText()));
        // Aborting records validated = false and moves the engine on; the negative button only
        // closes the dialog.
        cancelButton.setOnClickListener(v -> new AlertDialog.Builder(androidContext)
            .setMessage(engine.evaluateAsHtml(bindings.getAbortPromptText()))
            .setPositiveButton(engine.evaluateAsHtml(bindings.getAbortYesText()), (dialog, which) -> {
                engine.addToContext("validated", false);
                engine.next();
            }).setNegativeButton(engine.evaluateAsHtml(bindings.getAbortNoText()), (dialog, which) -> {
            }).create().show());

        takePictureButton.setOnClickListener(onTakePictureClicked);
        savingProgressBar.setVisibility(View.GONE);

        // The unchecked cast assumes the script returns a list of strings; any other result leaves
        // correctUbcodes empty.
        Object evaluatedCorrectUbcodes = engine.evaluateScript(bindings.getCorrectUbcodes());
        if (evaluatedCorrectUbcodes instanceof List) {
            correctUbcodes.addAll((List<String>)evaluatedCorrectUbcodes);
        }



        // Cover square spanning -1.25 to +1.25 in both directions, the same 1.25 factor used for
        // the captured ellipses.
        jalrilioView.setDefaultCoverGeometry(-1.25, -1.25, 2.5, 2.5);
        jalrilioView.getJalrilioScannerView().setImageProcessedWithRawDataListener(imageProcessedWithRawDataListener);
        // Each tag gets a translucent circular HTML cover, green if its ubcode is expected and red
        // otherwise; the second callback ignores its arguments.
        jalrilioView.setStateMachine(MultiTagStateMachine.with((tag, coverView) -> {
            if (correctUbcodes.contains(tag.getUbcode())) {
                    coverView.process(new Cover("<html>\n" +
                            "<head>\n" +
                            "</head>\n" +
                            "<body style=\"margin: 0; padding: 0;\">\n" +
                            "<div style=\"background-color: rgba(0,255,0,0.5); width: 600px; height:600px; border-radius: 300px\">\n" +
                            "</div>\n" +
                            "</body>\n" +
                            "</html>", "{}", "{}", "{}"));
            } else {
                    coverView.process(new Cover("<html>\n" +
                            "<head>\n" +
                            "</head>\n" +
                            "<body style=\"margin: 0; padding: 0;\">\n" +
                            "<div style=\"background-color: rgba(255,0,0,0.5); width: 600px; height:600px; border-radius: 300px\">\n" +
                            "</div>\n" +
                            "</body>\n" +
                            "</html>", "{}", "{}", "{}"));
            }
        }, (first, second) -> {}));

        // init advanced settings
        boolean showSettings = true;
        // Settings are shown by default and hidden only when the configured expression evaluates
        // to a non-null false.
        String showSettingsStr = configuration.getShowSettings();
        if (showSettingsStr != null) {
            Boolean evaluatedShowSettings = engine.evaluateAsBoolean(showSettingsStr);
            if (evaluatedShowSettings != null) {
                showSettings = evaluatedShowSettings;
            }
        }

        // Labels fall back to the app's string resources when not configured; the callbacks switch
        // the camera flash and the scanner's camera side.
        cameraSettingsView.initialize(showSettings,
                engine.evaluateAsHtmlOrDefault(configuration.getTurnOnFlashText(), R.string.str_vcs_turn_on_flash),
                engine.evaluateAsHtmlOrDefault(configuration.getTurnOffFlashText(), R.string.str_vcs_turn_off_flash),
                engine.evaluateAsHtmlOrDefault(configuration.getFlipToBackText(), R.string.str_vcs_flip_to_back),
                engine.evaluateAsHtmlOrDefault(configuration.getFlipToFrontText(), R.string.str_vcs_flip_to_front),
                on -> {com.jalrilio.mdk.cassandra.Cassandra.getCamera().setFlash(on);},
                side -> {jalrilioView.getJalrilioScannerView().setSide(side);});

    }

    @Override
    public View getAndroidView() {
        return root;
    }

    @Override
    public void resume() {
        // Re-enables multi-tag detection and restarts the scanner view, mirroring what pause()
        // stops.
        JalrilioScanner.getInstance().setMultiBleams(true);
        JalrilioScanner.getInstance().enableDetection();
        jalrilioView.getJalrilioScannerView().prepare();
        cameraSettingsView.resume();

    }

    @Override
    public void pause() {
        jalrilioView.getJalrilioScannerView().terminate();
        JalrilioScanner.getInstance().disableDetection();
    }

    /**
     * Writes the bitmap as JPEG at quality 90; the stream is closed by try-with-resources, and an
     * IOException is only logged, so the caller gets no signal of failure.
     */
    final void savePicture(Bitmap bitmap, String localFile) {
        try (FileOutputStream out = new FileOutputStream(localFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("willow", "problem while saving the picture", e);
        }
    }

    /**
     * Packs the first 9 values of each homography one after another: with 2 homographies the array
     * has 18 entries, and the second one's values go to indices 9 to 17. DeTrack then averages
     * them into a single 9-value result.
     */
    private double[] computeAveragedHomog(List<double[]> homogs) {
        double[] allHomogs = new double[9 * homogs.size()];
        for (int k=0; k < homogs.size(); k++) {
            double[] homog = homogs.get(k);
            for (int i=0; i< 9; i++) {
                allHomogs[k * 9 + i] = homog[i];
            }
        }
        double[] result = new double[9];
        DeTrack.averageHomogs(allHomogs, homogs.size(), result);
        return result;
    }

    /**
     * Goes through runOnUiThread so the button is only touched on the main thread, whichever
     * thread delivers frames.
     */
    private void setTakingPictureText(final Spanned spanned) {
        runOnUiThread(() -> takePictureButton.setText(spanned) );
    }

    /**
     * Used at construction and on retake. Clearing takingPicture stops any countdown, and the UI
     * block restores the button text and re-enables the button that the tap disabled.
     */
    private synchronized void enterScannerMode() {
        currentMode = Mode.SCANNER;
        takingPicture = false;
        JalrilioScanner.getInstance().setMultiBleams(true);
        JalrilioScanner.getInstance().enableDetection();
        jalrilioView.getJalrilioScannerView().prepare();

        runOnUiThread(() -> {
            scannerView.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.GONE);
            takePictureButton.setText(engine.evaluateAsHtml(configuration.getBindings().getTakePictureText()));
            takePictureButton.setVisibility(View.VISIBLE);
            takePictureButton.setEnabled(true);
        });
    }

    /**
     * Stops detection so no frames arrive while previewing. The click listeners are assigned again
     * on each entry, replacing those from an earlier preview.
     */
    private synchronized void enterConfirmMode(final Bitmap bitmap) {
        currentMode = Mode.PREVIEW;
        jalrilioView.getJalrilioScannerView().terminate();
        JalrilioScanner.getInstance().disableDetection();

        runOnUiThread(() -> {
            scannerView.setVisibility(View.GONE);
            confirmView.setVisibility(View.VISIBLE);
            previewImageView.setImageBitmap(bitmap);

            MultiSearchBindings bindings = configuration.getBindings();
            previewTitleTextView.setText(engine.evaluateAsHtml(bindings.getPreviewTitleText()));

            retakeButton.setText(engine.evaluateAsHtml(bindings.getRetakePictureText()));
            // Retake goes through back(), which in PREVIEW mode clears seenUbcodes and returns to
            // scanner mode.
            retakeButton.setOnClickListener(v -> MultiSearchInstance.this.back());
            retakeButton.setEnabled(true);

            nextButton.setVisibility(View.VISIBLE);
            nextButton.setEnabled(true);
            savingProgressBar.setVisibility(View.GONE);
            // Only an exact Boolean TRUE counts as success; false or a null evaluation takes the
            // failure branch.
            if (Boolean.TRUE.equals(engine.evaluateAsBoolean(bindings.getValidationRule()))) {
                nextButton.setText(engine.evaluateAsHtml(bindings.getSuccessButtonText()));
                nextButton.setOnClickListener(v -> {
                    // Both buttons are disabled so neither a second save nor a retake can start
                    // while the file is being written.
                    nextButton.setEnabled(false);
                    retakeButton.setEnabled(false);
                    /*
                     * make the save button invisible but don't change its size
                     * because the progress spinner will take its place
                     */
                    nextButton.setVisibility(View.INVISIBLE);
                    savingProgressBar.setVisibility(View.VISIBLE);

                    // Saving runs off the main thread; the picture lands in files/multi_search
                    // under a random UUID name, and its path and validated = true are stored
                    // before the engine advances on the main thread.
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            File filesDir = new File(androidContext.getFilesDir(), "multi_search");
                            filesDir.mkdirs();
                            File localFileFile = new File(filesDir, UUID.randomUUID() + ".jpg");
                            final String localFile = localFileFile.getAbsolutePath();
                            savePicture(bitmap, localFile);

                            engine.addToContext("picture", localFile);
                            engine.addToContext("validated", true);

                            runOnUiThread(() -> {
                                nextButton.setVisibility(View.VISIBLE);
                                savingProgressBar.setVisibility(View.GONE);
                                engine.next();
                            });
                        }
                    };
                    t.start();
                });
            } else {
                nextButton.setText(engine.evaluateAsHtml(bindings.getFailureButtonText()));
                // On failure the next button offers the same abort prompt as cancel, recording
                // validated = false if confirmed.
                nextButton.setOnClickListener(v -> new AlertDialog.Builder(androidContext)
                        .setMessage(engine.evaluateAsHtml(bindings.getAbortPromptText()))
                        .setPositiveButton(engine.evaluateAsHtml(bindings.getAbortYesText()), (dialog, which) -> {
                            engine.addToContext("validated", false);
                            engine.next();
                        }).setNegativeButton(engine.evaluateAsHtml(bindings.getAbortNoText()), (dialog, which) -> {
                        }).create().show());
            }
        });
    }

    /**
     * Runs the runnable synchronously when already on the main looper; otherwise it is posted and
     * runs later, after the caller has returned.
     */
    final void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            Handler mainHandler = new Handler(androidContext.getMainLooper());
            mainHandler.post(runnable);
        }
    }

    @Override
    public boolean back() {

        if (currentMode == Mode.PREVIEW) {
            engine.removeFromContext("seenUbcodes");
            enterScannerMode();
            return true;
        }
        return super.back();
    }
}
