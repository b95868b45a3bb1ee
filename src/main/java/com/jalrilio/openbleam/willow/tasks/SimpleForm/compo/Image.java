/*
 * Shows one picture as a form component and produces no value. The constructor evaluates src and
 * loads the result either as a Drawable or, when it is a String, by parsing it as a URI.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleForm.compo;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.jalrilio.openbleam.willow.tasks.SimpleForm.Component;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.SimpleFormInstance;

import java.util.Map;

/**
 * An image from "src", evaluated: a drawable ("res:name:drawable") or a file path or URI.
 */
public class Image extends Component {
    protected final ImageView imageView;

    public Image(Map<String, Object> config, SimpleFormInstance form) {
        super(config, form);
        imageView = new ImageView(form.getAndroidContext());
        // Lets the view's height follow the picture's aspect ratio within the width the layout
        // gives it.
        imageView.setAdjustViewBounds(true);
        Object src = form.getEngine().evaluate((String) config.get("src"));
        // A result that is neither a Drawable nor a String, null included, leaves the view without
        // an image.
        if (src instanceof Drawable) {
            imageView.setImageDrawable((Drawable) src);
        } else if (src instanceof String) {
            imageView.setImageURI(Uri.parse((String) src));
        }
    }

    @Override
    public View getView() {
        return imageView;
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public boolean produceValue() {
        return false;
    }
}
