/*
 * A blank form component that produces no value; it exists for its layout params, which share out
 * the form's spare height.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleForm.compo;

import android.view.View;
import android.widget.LinearLayout;

import com.jalrilio.openbleam.willow.tasks.SimpleForm.Component;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.SimpleFormInstance;

import java.util.Map;

/**
 * Empty space taking its "weight" of the form's height (1 by default).
 */
public class Spacer extends Component {
    private final View view;

    public Spacer(Map<String, Object> config, SimpleFormInstance form) {
        super(config, form);
        view = new View(form.getAndroidContext());
    }

    @Override
    public LinearLayout.LayoutParams getLayoutParams() {
        // With a weight set, the base class uses it; otherwise the spacer takes height 0 and
        // weight 1, so two unweighted spacers split the leftover space equally.
        return config.get("weight") != null ? super.getLayoutParams()
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public boolean produceValue() {
        return false;
    }
}
