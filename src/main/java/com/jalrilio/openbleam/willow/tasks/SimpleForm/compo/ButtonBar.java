/*
 * Builds a row of buttons from the "buttons" config list, each tied to one of three actions, and
 * reports the id of the last clicked button as its value. "OK" submits with validation, "NEXT"
 * submits without it, and any other action, including a missing one, cancels the form. The id is
 * recorded before the form call, so ok() already sees it when it collects values.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleForm.compo;

import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.Component;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.SimpleFormInstance;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.shared.FormUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ButtonBar extends Component {
    private final LinearLayout root;
    /**
     * Stays null until a button is clicked, so the value written to the context is null before any
     * click.
     */
    private String clicked = null;

    public ButtonBar(Map<String, Object> config, SimpleFormInstance form) {
        super(config, form);
        root = (LinearLayout) form.getInflater().inflate(R.layout.component_button_bar, null);
        // The horizontal and vertical gravity from the config are combined into a single setting
        // for the whole row.
        root.setGravity(FormUtil.horizontalGravityFromConfig(config) | FormUtil.verticalGravityFromConfig(config));
        // The "buttons" entry must be present, and each element must be a map of strings with
        // "id", "text" and "action" keys.
        List<Map> buttons = (List)config.get("buttons");
        for(Map<String, String> button : buttons) {
            String id = button.get("id");
            Spanned text = form.getEngine().evaluateAsHtml(button.get("text"));
            String action = button.get("action");
            // The layout is inflated only to obtain a styled Button, which is detached with
            // removeAllViews because a view that already has a parent cannot be added to root.
            FrameLayout compo = (FrameLayout) form.getInflater().inflate(R.layout.compo_button, null);
            Button ev = compo.findViewById(R.id.cb_button);
            compo.removeAllViews();
            ev.setText(text);
            if(Objects.equals(action, "OK")) {
                ev.setOnClickListener(v -> {
                    // Set before form.ok() so the value collected during the submit is this
                    // button's id.
                    clicked = id;
                    form.ok();
                });
            } else if(Objects.equals(action, "NEXT")) {
                ev.setOnClickListener(v -> {
                    clicked = id;
                    form.ok(false);
                });
            } else {
                ev.setOnClickListener(v -> {
                    clicked = id;
                    form.cancel();
                });
            }
            root.addView(ev);
        }

    }
    @Override
    public View getView() {
        return root;
    }
    @Override
    public Object getValue() {
        return clicked;
    }
    @Override
    public boolean produceValue() {
        return true;
    }
}
