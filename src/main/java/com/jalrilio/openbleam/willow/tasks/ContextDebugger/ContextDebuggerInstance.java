/*
 * Shows every entry of the engine's current context as a bold key followed by its value, one per
 * line and sorted by key. The text is built once in the constructor, so later context changes are
 * not reflected.
 */
package com.jalrilio.openbleam.willow.tasks.ContextDebugger;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.WillowContext;
import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

import java.util.Collections;
import java.util.LinkedList;

public class ContextDebuggerInstance extends TaskInstance<ContextDebuggerConfiguration> {
    private final View view;

    public ContextDebuggerInstance(WillowEngine engine, Context androidContext, ContextDebuggerConfiguration configuration) {
        super(engine, androidContext, configuration);
        this.view = LayoutInflater.from(androidContext).inflate(R.layout.task_context_debugger, null);
        final TextView contextText = view.findViewById(R.id.tcd_text);
        final WillowContext ctx = engine.getCurrentContext();
        final StringBuilder builder = new StringBuilder();
        // The keys are copied into a list so that sorting does not touch the context's own key
        // set.
        final LinkedList<String> keys = new LinkedList<>(ctx.keySet());
        Collections.sort(keys);
        for (final String key : keys) {
            builder.append("<b>");
            builder.append(key);
            builder.append("=</b>");
            // Values are rendered with toString, and keys and values are inserted into the HTML as
            // they are.
            builder.append(ctx.get(key).toString());
            builder.append("<br/>");
        }
        // Html.fromHtml turns the bold tags and line breaks into styled text.
        contextText.setText(Html.fromHtml(builder.toString()));
    }

    @Override
    public View getAndroidView() {
        return view;
    }
}
