package com.jalrilio.openbleam.willow.tasks.SimpleForm;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Collection;
import java.util.Map;

/**
 * A component of a Simple Form, built from its configuration map. Common keys: "id" (the context
 * key of its value), "weight" (share of the form's height), "mandatory" and "mandatoryText",
 * "validationRule" and "validationText".
 */
public abstract class Component {

    protected final Map<String, Object> config;
    protected final SimpleFormInstance form;

    public Component(final Map<String, Object> config, final SimpleFormInstance form) {
        this.config = config;
        this.form = form;
    }

    public String getId() {
        return (String) config.get("id");
    }

    public LinearLayout.LayoutParams getLayoutParams() {
        final Object weight = config.get("weight");
        if (weight == null) {
            return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, Float.parseFloat(weight.toString()));
    }

    public abstract View getView();

    public abstract Object getValue();

    /**
     * Whether the form stores getValue() under getId().
     */
    public abstract boolean produceValue();

    /**
     * A mandatory component needs a value (not null, empty or false); a validation rule must be
     * true. The rule is evaluated after the form put its values into the context.
     */
    public boolean validate() {
        hideError();
        final Boolean mandatory = form.getEngine().evaluateAsBoolean(config.get("mandatory"));
        if (mandatory != null && mandatory) {
            final Object value = getValue();
            if (value == null || "".equals(value) || Boolean.FALSE.equals(value)
                    || (value instanceof Collection && ((Collection) value).isEmpty())) {
                showError(form.getEngine().evaluateAsHtmlOrDefault((String) config.get("mandatoryText"), "Mandatory"));
                return false;
            }
        }
        final Object rule = config.get("validationRule");
        if (rule != null && !Boolean.TRUE.equals(form.getEngine().evaluateAsBoolean(rule))) {
            showError(form.getEngine().evaluateAsHtmlOrDefault((String) config.get("validationText"), "Invalid"));
            return false;
        }
        return true;
    }

    protected void showError(final Spanned error) {
    }

    protected void hideError() {
    }
}
