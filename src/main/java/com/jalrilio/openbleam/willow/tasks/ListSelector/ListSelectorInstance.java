/*
 * Builds the whole list screen in the constructor: the elements script is evaluated once, the
 * property names are evaluated and split, and the rows are handed to an ItemsAdapter. The task
 * moves on only through the click listener, which copies the chosen row's properties into the
 * context and then calls engine.next().
 */
package com.jalrilio.openbleam.willow.tasks.ListSelector;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * List Selector interpreter executes a script that should return a list. If user choose one
 * record, this last is added to the Context, and next task is processed.
 */
public class ListSelectorInstance extends TaskInstance<ListSelectorConfiguration> {

    private final LinearLayout root;

    public ListSelectorInstance(final WillowEngine engine,
                                final Context androidContext,
                                final ListSelectorConfiguration configuration) {
        super(engine, androidContext, configuration);

        root = (LinearLayout) LayoutInflater.from(androidContext).inflate(R.layout.task_list_selector, null);

        ListSelectorBindings bindings = configuration.getBindings();

        // UI
        ListView listView = root.findViewById(R.id.tls_list_view);

        // This is an unchecked cast: the script must return a non-null list of string maps. A null
        // result fails at the log line below, and wrong element types show up only when they are
        // used.
        List<Map<String, String>> elements = (List<Map<String, String>>) engine.evaluateScript(bindings.getElements());
        Log.i("willow", elements.toString());
        // Names are split on commas with no trimming, so "id,name" yields id and name, but "id,
        // name" yields " name" with a leading space.
        List<String> properties = Arrays.asList(engine.evaluateAsString(bindings.getProperties()).split(","));
        Log.i("willow", properties.toString());
        listView.setAdapter(new ItemsAdapter(androidContext, elements));

        listView.setOnItemClickListener((parent, view, position, id) -> {
            Map<String, String> item = (Map<String, String>) parent.getAdapter().getItem(position);
            putItemsToContext(engine, properties, item);

            engine.next();
        });
    }

    /**
     * A property missing from the item is still passed to addToContext, with a null value.
     */
    protected void putItemsToContext(final WillowEngine engine, final List<String> properties, final Map<String, String> item) {
        for (String prop : properties) {
            engine.addToContext(prop, item.get(prop));
        }
    }

    @Override
    public View getAndroidView() {
        return root;
    }

}
