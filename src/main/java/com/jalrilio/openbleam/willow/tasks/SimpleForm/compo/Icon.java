/*
 * An Image variant shown at its natural size rather than stretched across the form, aligned left,
 * centre or right.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleForm.compo;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrilio.openbleam.willow.tasks.SimpleForm.SimpleFormInstance;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.shared.FormUtil;

import java.util.Map;

/**
 * An image from "src" at its own size, placed by "horizontalAlign".
 */
public class Icon extends Image {

    public Icon(Map<String, Object> config, SimpleFormInstance form) {
        super(config, form);
        // CENTER draws the picture unscaled in the middle of the view.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
    }

    @Override
    public LinearLayout.LayoutParams getLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The gravity is read from horizontalAlign; a missing or unknown value gives LEFT.
        params.gravity = FormUtil.horizontalGravityFromConfig(config);
        return params;
    }
}
