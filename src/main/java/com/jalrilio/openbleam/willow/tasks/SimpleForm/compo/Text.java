/*
 * Shows a read-only block of HTML-evaluated text, aligned by the "horizontalAlign" and
 * "verticalAlign" config values, and adds nothing to the context.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleForm.compo;

import android.view.View;
import android.widget.TextView;

import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.Component;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.SimpleFormInstance;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.shared.FormUtil;

import java.util.Map;

public class Text extends Component {
    private final View root;

    public Text(Map<String, Object> config, SimpleFormInstance form) {
        super(config, form);
        root = form.getInflater().inflate(R.layout.component_text, null);
        TextView tv = root.findViewById(R.id.ct_text);
        // The gravity values for the two axes are OR-ed into a single setting so both alignments
        // apply.
        tv.setGravity(FormUtil.horizontalGravityFromObject(config.get("horizontalAlign")) | FormUtil.verticalGravityFromObject(config.get("verticalAlign")));
        tv.setText(form.getEngine().evaluateAsHtml((String)config.get("text")));
    }

    @Override
    public View getView() {
        return root;
    }
    @Override
    public Object getValue() {
        return null;
    }

    /**
     * Returning false keeps SimpleFormInstance.ok from writing a null entry under this component's
     * id.
     */
    @Override
    public boolean produceValue() {
        return false;
    }
}
