/*
 * Builds the whole Simple Input screen once, in the constructor. It inflates a layout and fills
 * the label, hint, starting value and button text by evaluating the bindings through the engine.
 * It then wires the button to the engine's context and flow, and getAndroidView only hands back
 * that one view.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleInput;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

/**
 * Asks for one value: the button stores the text typed as "value", then goes on.
 */
public class SimpleInputInstance extends TaskInstance<SimpleInputConfiguration> {
    private final View view;

    public SimpleInputInstance(final WillowEngine engine, final Context context, final SimpleInputConfiguration configuration) {
        super(engine, context, configuration);
        final SimpleInputBindings bindings = configuration.getBindings();
        view = LayoutInflater.from(context).inflate(R.layout.task_simple_input, null);
        ((TextView) view.findViewById(R.id.tsi_txt_label)).setText(engine.evaluateAsHtml(bindings.getLabel()));
        final EditText editText = view.findViewById(R.id.tsi_edt_value);
        editText.setHint(engine.evaluateAsHtml(bindings.getHint()));
        // Unlike the label and hint, the starting value goes through evaluateAsString rather than
        // the HTML evaluation.
        editText.setText(engine.evaluateAsString(bindings.getValue()));
        final Button button = view.findViewById(R.id.tsi_btn_ok);
        // android.R.string.ok is passed as the fallback label for an unset button text.
        button.setText(engine.evaluateAsHtmlOrDefault(bindings.getButtonText(), android.R.string.ok));
        button.setOnClickListener(v -> {
            // The text is read at click time, so edits made after construction count. It is
            // written before engine.next() so the step that follows can read it.
            engine.addToContext("value", editText.getText().toString());
            engine.next();
        });
    }

    @Override
    public View getAndroidView() {
        return view;
    }
}
