/*
 * Builds a menu screen for a workflow task. The title and each entry's label are evaluated through
 * the engine, and one button is added per entry. Tapping a button stores that entry's id under
 * "clickedId" in the engine context and then advances the workflow. The view is built once in the
 * constructor and handed out unchanged by getAndroidView.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

public class SimpleMenuInstance extends TaskInstance<SimpleMenuConfiguration> {
    private final View view;

    public SimpleMenuInstance(final WillowEngine engine, final Context context, final SimpleMenuConfiguration configuration) {
        super(engine, context, configuration);
        final SimpleMenuBindings bindings = configuration.getBindings();
        // With a null parent, the layout's root layout parameters are not applied; the task view
        // is sized wherever it is later attached.
        view = LayoutInflater.from(context).inflate(R.layout.task_simple_menu, null);
        ((TextView) view.findViewById(R.id.tsm_txt_title)).setText(engine.evaluateAsHtml(bindings.getTitle()));
        final LinearLayout buttonsLayout = (LinearLayout) view.findViewById(R.id.tsm_lay_buttons);
        for(final MenuEntry entry: bindings.getEntries()) {
            final Button button = new Button(context);
            button.setText(engine.evaluateAsString(entry.getText()));
            button.setOnClickListener(view -> {
                // The id is written before next() is called, so it is already in the engine
                // context when the workflow advances.
                engine.addToContext("clickedId", entry.getId());
                engine.next();
            });
            buttonsLayout.addView(button);
        }
    }

    @Override
    public View getAndroidView() {
        return view;
    }
}
