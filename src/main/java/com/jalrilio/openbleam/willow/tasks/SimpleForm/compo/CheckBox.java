/*
 * Wraps an Android check box as a form component: the label and starting state come from the
 * evaluated config, getValue reports whether the box is ticked, and validation errors show on the
 * box.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleForm.compo;

import android.text.Spanned;
import android.view.View;

import com.jalrilio.openbleam.willow.tasks.SimpleForm.Component;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.SimpleFormInstance;

import java.util.Map;

/**
 * A check box with the evaluated "text", checked when "checked" is true; its value is a Boolean.
 */
public class CheckBox extends Component {
    /**
     * Fully qualified because this class shares the name CheckBox.
     */
    private final android.widget.CheckBox checkBox;

    public CheckBox(Map<String, Object> config, SimpleFormInstance form) {
        super(config, form);
        checkBox = new android.widget.CheckBox(form.getAndroidContext());
        checkBox.setText(form.getEngine().evaluateAsHtml((String) config.get("text")));
        // Only an evaluated TRUE checks the box; null or false leave it unchecked.
        checkBox.setChecked(Boolean.TRUE.equals(form.getEngine().evaluateAsBoolean(config.get("checked"))));
    }

    @Override
    public View getView() {
        return checkBox;
    }

    @Override
    public Object getValue() {
        // Always a Boolean, never null, so a mandatory check box passes only when ticked, because
        // Component treats FALSE as no value.
        return checkBox.isChecked();
    }

    @Override
    protected void showError(Spanned error) {
        checkBox.setError(error);
    }

    @Override
    protected void hideError() {
        checkBox.setError(null);
    }

    @Override
    public boolean produceValue() {
        return true;
    }
}
