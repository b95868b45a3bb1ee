/*
 * Builds the Simple Text screen in its constructor, with the text and the button label evaluated
 * through the engine. The button only calls engine.next() and writes nothing to the context, and
 * getAndroidView returns the same view on every call.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleText;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

/**
 * Shows a text and a button that goes on.
 */
public class SimpleTextInstance extends TaskInstance<SimpleTextConfiguration> {
    private final View view;

    public SimpleTextInstance(final WillowEngine engine, final Context context, final SimpleTextConfiguration configuration) {
        super(engine, context, configuration);
        final SimpleTextBindings bindings = configuration.getBindings();
        view = LayoutInflater.from(context).inflate(R.layout.task_simple_text, null);
        ((TextView) view.findViewById(R.id.tst_txt_text)).setText(engine.evaluateAsHtml(bindings.getText()));
        final Button button = view.findViewById(R.id.tst_btn_next);
        // android.R.string.ok is the default passed along with the optional button text.
        button.setText(engine.evaluateAsHtmlOrDefault(bindings.getButtonText(), android.R.string.ok));
        button.setOnClickListener(v -> engine.next());
    }

    @Override
    public View getAndroidView() {
        return view;
    }
}
