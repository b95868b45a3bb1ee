/*
 * Shows a camera scanner and finishes the task on the first ubcode detected after resume. The
 * active flag ties the parts together. resume sets it and attaches the listener, pause clears it
 * and terminates the camera, and the listener clears it on its first batch. The detected code is
 * stored under "ubcode" in the engine context before the workflow advances. The constructor sets
 * up the camera settings panel and the optional instructions text from evaluated configuration
 * rules.
 */
package com.jalrilio.openbleam.willow.tasks.UbcodeReader;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrilio.mdk.cassandra.Cassandra;
import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.components.CameraSettingsView;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

public class UbcodeReaderInstance extends TaskInstance<UbcodeReaderConfiguration> {
    private final ViewGroup view;
    private final UbcodeReaderView ubcodeReaderView;
    private final CameraSettingsView cameraSettingsView;
    /**
     * The flag is cleared on the first accepted batch, so later batches delivered before pause are
     * ignored; only the first bleam in the list is used.
     */
    private BleamsListener bleamsListener = (bleams) -> {
        if(!this.active) {
            return;
        }
        active = false;
        final String ubcode = bleams.get(0).getUbcode();
        // Context update and next() run on a new thread rather than on the thread that delivered
        // the bleams.
        new Thread() {
            @Override
            public void run() {
                engine.addToContext("ubcode", ubcode);
                engine.next();
            }
        }.start();
    };
    /**
     * Starts false; true only between resume and either pause or the first accepted detection.
     */
    private boolean active;

    public UbcodeReaderInstance(final WillowEngine engine, final Context context, final UbcodeReaderConfiguration configuration) {
        super(engine, context, configuration);
        view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.task_ubcode_reader, null);
        ubcodeReaderView = view.findViewById(R.id.tur_ubcode_reader_view);
        cameraSettingsView = view.findViewById(R.id.tur_settings);
        final String showSettingsRule = configuration.getShowSettings();
        final Boolean showSettingsBoolean;
        final boolean show;
        // Settings are hidden only when a rule is given and evaluates to false; a missing rule or
        // a null evaluation result shows them.
        if(showSettingsRule != null && (showSettingsBoolean = engine.evaluateAsBoolean(showSettingsRule)) != null) {
            show = showSettingsBoolean;
        } else {
            show = true;
        }
        // Each label falls back to its string resource when the configured text is missing. Flash
        // toggles go straight to the shared camera, while side changes go through the reader view.
        cameraSettingsView.initialize(show, engine.evaluateAsHtmlOrDefault(configuration.getTurnOnFlashText(), R.string.str_vcs_turn_on_flash),
                engine.evaluateAsHtmlOrDefault(configuration.getTurnOffFlashText(), R.string.str_vcs_turn_off_flash),
                engine.evaluateAsHtmlOrDefault(configuration.getFlipToBackText(), R.string.str_vcs_flip_to_back),
                engine.evaluateAsHtmlOrDefault(configuration.getFlipToFrontText(), R.string.str_vcs_flip_to_front),
                flash -> Cassandra.getCamera().setFlash(flash), ubcodeReaderView::setSide);
        final TextView txtInstructions = view.findViewById(R.id.tur_txt_instructions);
        final String instructionsRule = configuration.getInstructions();
        // Instructions are visible only when the rule exists and evaluates to non-null HTML;
        // otherwise the text view is removed from layout.
        if(instructionsRule != null) {
            final Spanned instructions = engine.evaluateAsHtml(instructionsRule);
            if(instructions != null) {
                txtInstructions.setVisibility(View.VISIBLE);
                txtInstructions.setText(instructions);
            } else {
                txtInstructions.setVisibility(View.GONE);
            }
        } else {
            txtInstructions.setVisibility(View.GONE);
        }
    }

    @Override
    public void resume() {
        // Set before the listener is attached, so the very first detection after resuming is
        // accepted.
        this.active = true;
        ubcodeReaderView.prepare();
        ubcodeReaderView.setBleamsListener(bleamsListener);
        cameraSettingsView.resume();
    }

    @Override
    public void pause() {
        // Cleared before terminating so any batch still arriving during shutdown is dropped; the
        // listener itself stays attached.
        this.active = false;
        ubcodeReaderView.terminate();
    }

    @Override
    public View getAndroidView() {
        return view;
    }
}
