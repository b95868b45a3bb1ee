/*
 * Lays radio buttons side by side in one RadioGroup. Each button carries its item id as a tag, so
 * getValue maps the checked button back to that id, and errors are shown on the first button.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleForm.compo;

import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalrilio.openbleam.willow.tasks.SimpleForm.Component;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.SimpleFormInstance;

import java.util.List;
import java.util.Map;

/**
 * One line of radio buttons from "items" ({id, text}); "selected" is the id checked first. Its
 * value is the id checked, or null.
 */
public class RadioLine extends Component {
    private final RadioGroup group;

    @SuppressWarnings("unchecked")
    public RadioLine(Map<String, Object> config, SimpleFormInstance form) {
        super(config, form);
        group = new RadioGroup(form.getAndroidContext());
        group.setOrientation(LinearLayout.HORIZONTAL);
        String selected = form.getEngine().evaluateAsString((String) config.get("selected"));
        for (Map<String, Object> item : (List<Map<String, Object>>) config.get("items")) {
            RadioButton button = new RadioButton(form.getAndroidContext());
            // A generated id lets the group track which button is checked; the item id goes into
            // the tag instead, since it need not be an integer.
            button.setId(View.generateViewId());
            button.setTag(item.get("id"));
            button.setText(form.getEngine().evaluateAsHtml((String) item.get("text")));
            group.addView(button);
            // A matching id checks the button; if several items match, the last one stays checked,
            // because a group keeps only one checked.
            if (item.get("id").equals(selected)) group.check(button.getId());
        }
    }

    @Override
    public View getView() {
        return group;
    }

    @Override
    public Object getValue() {
        // With nothing checked, getCheckedRadioButtonId returns -1, findViewById finds no view and
        // the value is null, which a mandatory rule then rejects.
        View checked = group.findViewById(group.getCheckedRadioButtonId());
        return checked != null ? checked.getTag() : null;
    }

    @Override
    protected void showError(Spanned error) {
        ((RadioButton) group.getChildAt(0)).setError(error);
    }

    @Override
    protected void hideError() {
        ((RadioButton) group.getChildAt(0)).setError(null);
    }

    @Override
    public boolean produceValue() {
        return true;
    }
}
