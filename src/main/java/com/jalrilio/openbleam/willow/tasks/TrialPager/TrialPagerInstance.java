/*
 * Pages through a list of texts using one text view and one button, and keeps the index of the
 * shown page. showPage is the one place that updates the index and both widgets. It is called from
 * the constructor, the button and back(), and reads the bindings afresh each time.
 */
package com.jalrilio.openbleam.willow.tasks.TrialPager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

/**
 * Shows its pages one after the other. The button turns the page, and on the last one goes on;
 * back turns the page back before leaving the task.
 */
public class TrialPagerInstance extends TaskInstance<TrialPagerConfiguration> {
    private final View view;
    private final TextView pageText;
    private final Button button;
    /**
     * Zero-based index of the page on screen, set only by showPage.
     */
    private int page;

    public TrialPagerInstance(final WillowEngine engine, final Context context, final TrialPagerConfiguration configuration) {
        super(engine, context, configuration);
        view = LayoutInflater.from(context).inflate(R.layout.task_trial_pager, null);
        pageText = view.findViewById(R.id.ttp_txt_page);
        button = view.findViewById(R.id.ttp_btn_next);
        button.setOnClickListener(v -> {
            // With 3 pages, clicks on pages 0 and 1 advance. On page 2, which equals size - 1, the
            // click calls engine.next() instead.
            if (page < configuration.getBindings().getPages().size() - 1) {
                showPage(page + 1);
            } else {
                engine.next();
            }
        });
        // This call has to come after pageText and button are assigned, because showPage writes to
        // both.
        showPage(0);
    }

    private void showPage(final int page) {
        final TrialPagerBindings bindings = configuration.getBindings();
        this.page = page;
        pageText.setText(engine.evaluateAsHtml(bindings.getPages().get(page)));
        // Uses the same test as the click handler, so the label matches what a click will do: the
        // next text before the last page, the done text on it.
        button.setText(page < bindings.getPages().size() - 1
                ? engine.evaluateAsHtmlOrDefault(bindings.getNextText(), "Next")
                : engine.evaluateAsHtmlOrDefault(bindings.getDoneText(), android.R.string.ok));
    }

    @Override
    public boolean back() {
        // Returns true only when a page was turned back, and false on the first page.
        if (page > 0) {
            showPage(page - 1);
            return true;
        }
        return false;
    }

    @Override
    public View getAndroidView() {
        return view;
    }
}
