/*
 * A FrameLayout overlay with a settings button, a flash button and a flip-camera button, each of
 * the last two with a tappable label; it reports the chosen flash state and camera side through
 * two setter callbacks. initialize must run after construction and before resume or any tap,
 * because it stores the setters and label spans that resume and the click listeners read. When
 * settings are shown, the settings button drives one shared AnimatorSet that fans the flash and
 * flip controls out above it or folds them back. A flash or flip tap toggles the stored state,
 * shrinks the button, swaps its icon and label, then grows it back.
 */
package com.jalrilio.openbleam.willow.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrilio.mdk.cassandra.camera.CameraSide;
import com.jalrilio.openbleam.willow.R;

public class CameraSettingsView extends FrameLayout {

    /**
     * Length in milliseconds of one leg of a two-part animation: the settings pulse goes out and
     * reverses (100 + 100), and each flash or flip swap shrinks then grows (100 + 100).
     */
    private static final long HALF_DURATION_SUB = 100;

    private View settingsButton;
    private View flashButton;
    private View flipButton;

    private TextView flashTextView;
    private TextView flipTextView;

    private CameraFlashSetter flashSetter;
    private CameraSideSetter sideSetter;

    /**
     * When false, initialize hides all five controls and attaches no click listeners, so nothing
     * in this view can change flash or side.
     */
    private boolean showSettings;

    /**
     * Each label names the action a tap would perform, not the current state: turnOffFlash is
     * shown while flash is on, and flipToFront while the back camera is active.
     */
    private Spanned turnOnFlash;
    private Spanned turnOffFlash;
    private Spanned flipToBack;
    private Spanned flipToFront;

    /**
     * flash and side hold the current camera choices; settings is true while the flash and flip
     * controls are fanned out, and the settings button toggles it.
     */
    private boolean flash;
    private CameraSide side;
    private boolean settings;

    public CameraSettingsView(Context context) {
        super(context);
        initializeView(context);
    }

    public CameraSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    public CameraSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView(context);
    }

    /**
     * Passing this as the root attaches the inflated children to this FrameLayout, and inflate
     * then returns this, so the lookups search those children.
     */
    private void initializeView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_cam_settings, this);

        settingsButton = view.findViewById(R.id.vcs_btn_settings);
        flashButton = view.findViewById(R.id.vcs_btn_flash);
        flipButton = view.findViewById(R.id.vcs_btn_flip_camera);

        flashTextView = (TextView) view.findViewById(R.id.vcs_txt_flash);
        flipTextView = (TextView) view.findViewById(R.id.vcs_txt_flip_camera);
    }

    /**
     * Both setters are called before they are stored, so null setters throw here. The state is
     * reset to flash off and back camera on every call. Icons and labels are not written here;
     * resume writes them from the stored state.
     */
    public void initialize(boolean showSettings, Spanned turnOnFlash, Spanned turnOffFlash,
                           Spanned flipToBack, Spanned flipToFront, CameraFlashSetter flashSetter,
                           CameraSideSetter sideSetter) {
        this.flash = false;
        flashSetter.set(false);
        this.side = CameraSide.BACK;
        sideSetter.set(CameraSide.BACK);

        this.flashSetter = flashSetter;
        this.sideSetter = sideSetter;
        this.showSettings = showSettings;

        this.turnOnFlash = turnOnFlash;
        this.turnOffFlash = turnOffFlash;
        this.flipToBack = flipToBack;
        this.flipToFront = flipToFront;

        // The hidden branch skips all listener setup, but resume still writes icons and text into
        // the hidden views.
        if(this.showSettings) {
            configureSettingsButton();
            configureFlashButton();
            configureFlipButton();
        } else {
            settingsButton.setVisibility(GONE);
            flashButton.setVisibility(GONE);
            flashTextView.setVisibility(GONE);
            flipButton.setVisibility(GONE);
            flipTextView.setVisibility(GONE);
        }
    }

    /**
     * Re-derives icon and label from flash and side with the same mapping the swap listeners use.
     * For example, flash true gives ic_flash_off with turnOffFlash, and side BACK gives the
     * flip-to-front icon with flipToFront.
     */
    public void resume() {
        flashButton.setBackgroundResource(flash ? R.drawable.ic_flash_off : R.drawable.ic_flash_on);
        flashTextView.setText(flash ? turnOffFlash : turnOnFlash);

        flipButton.setBackgroundResource(side == CameraSide.BACK ? R.drawable.ic_flip_camera_to_front : R.drawable.ic_flip_camera_to_back);
        flipTextView.setText(side == CameraSide.BACK ? flipToFront : flipToBack);
    }

    /**
     * Builds twenty animators and one set once. Their start and end values are left unset here and
     * written on each click, so distances follow the button height at that moment. Every animator
     * runs 300 ms except the two settings pulses.
     */
    private void configureSettingsButton() {
        ObjectAnimator flashTranslationY = new ObjectAnimator();
        flashTranslationY.setProperty(View.TRANSLATION_Y);
        flashTranslationY.setTarget(flashButton);
        flashTranslationY.setDuration(300);

        ObjectAnimator flashScaleX = new ObjectAnimator();
        flashScaleX.setProperty(View.SCALE_X);
        flashScaleX.setTarget(flashButton);
        flashScaleX.setDuration(300);

        ObjectAnimator flashScaleY = new ObjectAnimator();
        flashScaleY.setProperty(View.SCALE_Y);
        flashScaleY.setTarget(flashButton);
        flashScaleY.setDuration(300);

        ObjectAnimator flashTextTranslationY = new ObjectAnimator();
        flashTextTranslationY.setProperty(View.TRANSLATION_Y);
        flashTextTranslationY.setTarget(flashTextView);
        flashTextTranslationY.setDuration(300);

        ObjectAnimator flashTextTranslationX = new ObjectAnimator();
        flashTextTranslationX.setProperty(View.TRANSLATION_X);
        flashTextTranslationX.setTarget(flashTextView);
        flashTextTranslationX.setDuration(300);

        ObjectAnimator flashAlpha = new ObjectAnimator();
        flashAlpha.setProperty(View.ALPHA);
        flashAlpha.setTarget(flashButton);
        flashAlpha.setDuration(300);

        ObjectAnimator flashTextAlpha = new ObjectAnimator();
        flashTextAlpha.setProperty(View.ALPHA);
        flashTextAlpha.setTarget(flashTextView);
        flashTextAlpha.setDuration(300);

        ObjectAnimator flashTextScaleX = new ObjectAnimator();
        flashTextScaleX.setProperty(View.SCALE_X);
        flashTextScaleX.setTarget(flashTextView);
        flashTextScaleX.setDuration(300);
        // Pivot at the left edge makes the label grow rightward from the button side instead of
        // from its centre.
        flashTextView.setPivotX(0);

        ObjectAnimator flashTextScaleY = new ObjectAnimator();
        flashTextScaleY.setProperty(View.SCALE_Y);
        flashTextScaleY.setTarget(flashTextView);
        flashTextScaleY.setDuration(300);

        ObjectAnimator flipTranslationY = new ObjectAnimator();
        flipTranslationY.setProperty(View.TRANSLATION_Y);
        flipTranslationY.setTarget(flipButton);
        flipTranslationY.setDuration(300);

        ObjectAnimator flipScaleX = new ObjectAnimator();
        flipScaleX.setProperty(View.SCALE_X);
        flipScaleX.setTarget(flipButton);
        flipScaleX.setDuration(300);

        ObjectAnimator flipScaleY = new ObjectAnimator();
        flipScaleY.setProperty(View.SCALE_Y);
        flipScaleY.setTarget(flipButton);
        flipScaleY.setDuration(300);

        ObjectAnimator flipTextTranslationY = new ObjectAnimator();
        flipTextTranslationY.setProperty(View.TRANSLATION_Y);
        flipTextTranslationY.setTarget(flipTextView);
        flipTextTranslationY.setDuration(300);

        ObjectAnimator flipTextTranslationX = new ObjectAnimator();
        flipTextTranslationX.setProperty(View.TRANSLATION_X);
        flipTextTranslationX.setTarget(flipTextView);
        flipTextTranslationX.setDuration(300);

        ObjectAnimator flipAlpha = new ObjectAnimator();
        flipAlpha.setProperty(View.ALPHA);
        flipAlpha.setTarget(flipButton);
        flipAlpha.setDuration(300);

        ObjectAnimator flipTextAlpha = new ObjectAnimator();
        flipTextAlpha.setProperty(View.ALPHA);
        flipTextAlpha.setTarget(flipTextView);
        flipTextAlpha.setDuration(300);

        ObjectAnimator flipTextScaleX = new ObjectAnimator();
        flipTextScaleX.setProperty(View.SCALE_X);
        flipTextScaleX.setTarget(flipTextView);
        flipTextScaleX.setDuration(300);
        // Same left-edge pivot for the flip label.
        flipTextView.setPivotX(0);

        ObjectAnimator flipTextScaleY = new ObjectAnimator();
        flipTextScaleY.setProperty(View.SCALE_Y);
        flipTextScaleY.setTarget(flipTextView);
        flipTextScaleY.setDuration(300);

        // Pulse: scale rises for 100 ms, then one REVERSE repeat brings it back, 200 ms in all;
        // the click handler replaces the target value per direction.
        ObjectAnimator settingsScaleX = new ObjectAnimator();
        settingsScaleX.setProperty(View.SCALE_X);
        settingsScaleX.setTarget(settingsButton);
        settingsScaleX.setFloatValues(1f, 1.5f);
        settingsScaleX.setDuration(HALF_DURATION_SUB);
        settingsScaleX.setRepeatMode(ValueAnimator.REVERSE);
        settingsScaleX.setRepeatCount(1);

        ObjectAnimator settingsScaleY = new ObjectAnimator();
        settingsScaleY.setProperty(View.SCALE_Y);
        settingsScaleY.setTarget(settingsButton);
        settingsScaleY.setFloatValues(1f, 1.5f);
        settingsScaleY.setDuration(HALF_DURATION_SUB);
        settingsScaleY.setRepeatMode(ValueAnimator.REVERSE);
        settingsScaleY.setRepeatCount(1);

        // All animators start at once; the set lasts 300 ms, the longest member, so the settings
        // pulse finishes early.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                flashTranslationY,
                flashScaleX,
                flashScaleY,
                flashTextTranslationY,
                flashTextTranslationX,
                flashAlpha,
                flashTextAlpha,
                flashTextScaleX,
                flashTextScaleY,
                flipTranslationY,
                flipScaleX,
                flipScaleY,
                flipTextTranslationY,
                flipTextTranslationX,
                flipAlpha,
                flipTextAlpha,
                flipTextScaleX,
                flipTextScaleY,
                settingsScaleX,
                settingsScaleY
        );

        settingsButton.setOnClickListener(v -> {
            // Height is read at click time because it is only known after layout. Worked example:
            // height 100 gives spacing 20, so flash moves to -120, flip to -240, and both labels
            // slide in from x = -120 to 0.
            float height = settingsButton.getHeight();
            float spacing = 0.2f * height;

            // Opening: every control starts at its resting spot with scale and alpha 0, and ends
            // stacked above the settings button, fully visible.
            if(!settings) {
                settings = true;

                flashTranslationY.setFloatValues(0, -(height + spacing));

                flashScaleX.setFloatValues(0, 1);

                flashScaleY.setFloatValues(0, 1);

                flashTextTranslationY.setFloatValues(0, -(height + spacing));
                flashTextTranslationX.setFloatValues(-(height + spacing), 0);

                flashAlpha.setFloatValues(0, 1);

                flashTextAlpha.setFloatValues(0, 1);

                flashTextScaleX.setFloatValues(0, 1);

                flashTextScaleY.setFloatValues(0, 1);


                // Flip sits two slots up, one button height plus spacing above flash.
                flipTranslationY.setFloatValues(0, -(2*height + 2*spacing));

                flipScaleX.setFloatValues(0, 1);

                flipScaleY.setFloatValues(0, 1);

                flipTextTranslationY.setFloatValues(0, -(2*height + 2*spacing));
                flipTextTranslationX.setFloatValues(-(height + spacing), 0);

                flipAlpha.setFloatValues(0, 1);

                flipTextAlpha.setFloatValues(0, 1);

                flipTextScaleX.setFloatValues(0, 1);

                flipTextScaleY.setFloatValues(0, 1);

                // Reassigned on every open because the closing branch changes the target to 2/3;
                // opening pulses 1 → 1.5 → 1.
                settingsScaleX.setFloatValues(1, 1.5f);

                settingsScaleY.setFloatValues(1, 1.5f);

                animatorSet.start();
            } else {
                // Closing mirrors each opening animator with its endpoints swapped, so controls
                // return to translation 0 with scale and alpha 0.
                settings = false;

                flashTranslationY.setFloatValues(-(height + spacing), 0);

                flashScaleX.setFloatValues(1, 0);

                flashScaleY.setFloatValues(1, 0);

                flashTextTranslationY.setFloatValues(-(height + spacing), 0);
                flashTextTranslationX.setFloatValues(0, -(height + spacing));

                flashAlpha.setFloatValues(1, 0);

                flashTextAlpha.setFloatValues(1, 0);

                flashTextScaleX.setFloatValues(1, 0);

                flashTextScaleY.setFloatValues(1, 0);


                flipTranslationY.setFloatValues(-(2*height + 2*spacing), 0);

                flipScaleX.setFloatValues(1, 0);

                flipScaleY.setFloatValues(1, 0);

                flipTextTranslationY.setFloatValues(-(2*height + 2*spacing), 0);
                flipTextTranslationX.setFloatValues(0, -(height + spacing));

                flipAlpha.setFloatValues(1, 0);

                flipTextAlpha.setFloatValues(1, 0);

                flipTextScaleX.setFloatValues(1, 0);

                flipTextScaleY.setFloatValues(1, 0);

                // Closing pulses the settings button down, 1 → 0.667 → 1, instead of up.
                settingsScaleX.setFloatValues(1, (float) 2/3);

                settingsScaleY.setFloatValues(1, (float) 2/3);

                animatorSet.start();
            }
        });
    }

    /**
     * Builds a shrink/grow pair on the flash button's horizontal scale; the new icon goes in while
     * the width is 0, so the change is not seen mid-swap.
     */
    private void configureFlashButton() {
        ObjectAnimator flashShowAnimator = new ObjectAnimator();
        flashShowAnimator.setProperty(View.SCALE_X);
        flashShowAnimator.setFloatValues(0, 1);
        flashShowAnimator.setTarget(flashButton);
        flashShowAnimator.setDuration(HALF_DURATION_SUB);

        ObjectAnimator flashHideAnimator = new ObjectAnimator();
        flashHideAnimator.setProperty(View.SCALE_X);
        flashHideAnimator.setFloatValues(1, 0);
        flashHideAnimator.setTarget(flashButton);
        flashHideAnimator.setDuration(HALF_DURATION_SUB);
        // flashSetter is notified here, after the 100 ms shrink has ended, not at the moment of
        // the tap. This listener reads flash at the end of the shrink, so icon, label and callback
        // use its latest value.
        flashHideAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                flashSetter.set(flash);
                flashButton.setBackgroundResource(flash ? R.drawable.ic_flash_off : R.drawable.ic_flash_on);
                flashTextView.setText(flash ? turnOffFlash : turnOnFlash);

                flashShowAnimator.start();
            }
        });

        // Button and label share one handler, so tapping either toggles the flash.
        flashButton.setOnClickListener(view -> flashClicked(flashHideAnimator));

        flashTextView.setOnClickListener(view -> flashClicked(flashHideAnimator));
    }

    /**
     * XOR with true flips the boolean; the setter call and redraw wait for the hide animator's end
     * listener.
     */
    private void flashClicked(ObjectAnimator flashHideAnimator) {
        flash ^= true;
        flashHideAnimator.start();
    }

    /**
     * Same shrink/swap/grow pattern for the flip button, except the end listener only redraws; the
     * camera side is reported in flipCameraClicked.
     */
    private void configureFlipButton() {
        ObjectAnimator flipShowAnimator = new ObjectAnimator();
        flipShowAnimator.setProperty(View.SCALE_X);
        flipShowAnimator.setFloatValues(0, 1);
        flipShowAnimator.setTarget(flipButton);
        flipShowAnimator.setDuration(HALF_DURATION_SUB);

        ObjectAnimator flipHideAnimator = new ObjectAnimator();
        flipHideAnimator.setProperty(View.SCALE_X);
        flipHideAnimator.setFloatValues(1, 0);
        flipHideAnimator.setTarget(flipButton);
        flipHideAnimator.setDuration(HALF_DURATION_SUB);
        flipHideAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // BACK shows the flip-to-front icon and label, since a tap would switch to the
                // front camera.
                flipButton.setBackgroundResource(side == CameraSide.BACK ? R.drawable.ic_flip_camera_to_front : R.drawable.ic_flip_camera_to_back);
                flipTextView.setText(side == CameraSide.BACK ? flipToFront : flipToBack);

                flipShowAnimator.start();
            }
        });

        // Button and label share one handler, so tapping either flips the camera.
        flipButton.setOnClickListener(view -> flipCameraClicked(flipHideAnimator));

        flipTextView.setOnClickListener(view -> flipCameraClicked(flipHideAnimator));
    }

    /**
     * Unlike flash, sideSetter is told the new side at once, before the icon swap animation runs.
     * BACK becomes FRONT; any other value becomes BACK.
     */
    private void flipCameraClicked(ObjectAnimator flipHideAnimator) {
        side = side == CameraSide.BACK ? CameraSide.FRONT : CameraSide.BACK;
        sideSetter.set(side);
        flipHideAnimator.start();
    }
}
