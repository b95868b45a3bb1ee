/*
 * Wraps an EditText as a form component: the hint and starting text come from the evaluated
 * config, getValue returns the current text, and validation messages are set as the field's error.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleForm.compo;

import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import com.jalrilio.openbleam.willow.tasks.SimpleForm.Component;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.SimpleFormInstance;

import java.util.Map;

/**
 * A text field: "hint" and initial "value" are evaluated; its value is the text typed.
 */
public class TextInput extends Component {
    private final EditText editText;

    public TextInput(Map<String, Object> config, SimpleFormInstance form) {
        super(config, form);
        editText = new EditText(form.getAndroidContext());
        editText.setHint(form.getEngine().evaluateAsHtml((String) config.get("hint")));
        editText.setText(form.getEngine().evaluateAsString((String) config.get("value")));
    }

    @Override
    public View getView() {
        return editText;
    }

    @Override
    public Object getValue() {
        // Never null; an empty field gives an empty string, which a mandatory check treats as no
        // value.
        return editText.getText().toString();
    }

    @Override
    protected void showError(Spanned error) {
        editText.setError(error);
    }

    @Override
    protected void hideError() {
        // Clearing with null removes the error icon before each validation.
        editText.setError(null);
    }

    @Override
    public boolean produceValue() {
        return true;
    }
}
