/*
 * A form button that contributes no value. Clicking it calls ok() on the owning
 * SimpleFormInstance, and its label is the evaluated text, falling back to OK.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleForm.compo;

import android.view.View;
import android.widget.Button;

import com.jalrilio.openbleam.willow.tasks.SimpleForm.Component;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.SimpleFormInstance;

import java.util.Map;

/**
 * A button with the evaluated "text" that validates the form and goes on.
 */
public class OkButton extends Component {
    private final Button button;

    public OkButton(Map<String, Object> config, SimpleFormInstance form) {
        super(config, form);
        button = new Button(form.getAndroidContext());
        button.setText(form.getEngine().evaluateAsHtmlOrDefault((String) config.get("text"), "OK"));
        button.setOnClickListener(v -> form.ok());
    }

    @Override
    public View getView() {
        return button;
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public boolean produceValue() {
        // False keeps the form from storing the null result of getValue under an id.
        return false;
    }
}
