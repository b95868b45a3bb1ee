package com.jalrilio.openbleam.willow.tasks.SimpleForm.shared;

import android.view.Gravity;

import java.util.Map;

/**
 * Gravity from the "horizontalAlign" (left, center, right) and "verticalAlign" (top, center,
 * bottom) keys of a component; left and top by default.
 */
public class FormUtil {

    public static int horizontalGravityFromConfig(final Map<String, Object> config) {
        return horizontalGravityFromObject(config.get("horizontalAlign"));
    }

    public static int verticalGravityFromConfig(final Map<String, Object> config) {
        return verticalGravityFromObject(config.get("verticalAlign"));
    }

    public static int horizontalGravityFromObject(final Object align) {
        if ("center".equals(align)) return Gravity.CENTER_HORIZONTAL;
        if ("right".equals(align)) return Gravity.RIGHT;
        return Gravity.LEFT;
    }

    public static int verticalGravityFromObject(final Object align) {
        if ("center".equals(align)) return Gravity.CENTER_VERTICAL;
        if ("bottom".equals(align)) return Gravity.BOTTOM;
        return Gravity.TOP;
    }
}
