package com.jalrilio.openbleam.willow.tasks.MetroLine;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

/**
 * Shows the stations of a line, one per row: those reached with a full dot, the current one in
 * bold, the next ones with an empty dot. The button goes on.
 */
public class MetroLineInstance extends TaskInstance<MetroLineConfiguration> {
    private final View view;

    public MetroLineInstance(final WillowEngine engine, final Context context, final MetroLineConfiguration configuration) {
        super(engine, context, configuration);
        final MetroLineBindings bindings = configuration.getBindings();
        view = LayoutInflater.from(context).inflate(R.layout.task_metro_line, null);
        final LinearLayout stationsLayout = view.findViewById(R.id.tml_lay_stations);
        // "script(int):" gives an Integer, a plain value a String
        final int current = Integer.parseInt(String.valueOf(engine.evaluate(bindings.getCurrent())));
        for (int i = 0; i < bindings.getStations().size(); i++) {
            final String name = engine.evaluateAsString(bindings.getStations().get(i));
            final TextView station = new TextView(context);
            station.setText(Html.fromHtml(i < current ? "&#9679; " + name : i == current ? "&#9679; <b>" + name + "</b>" : "&#9675; " + name));
            stationsLayout.addView(station);
        }
        final Button button = view.findViewById(R.id.tml_btn_next);
        button.setText(engine.evaluateAsHtmlOrDefault(bindings.getButtonText(), android.R.string.ok));
        button.setOnClickListener(v -> engine.next());
    }

    @Override
    public View getAndroidView() {
        return view;
    }
}
