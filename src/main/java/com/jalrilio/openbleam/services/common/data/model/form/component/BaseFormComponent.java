package com.jalrilio.openbleam.services.common.data.model.form.component;

import java.util.Map;

/**
 * A component of a form template: its kind, its place in the form and its label by language.
 */
public abstract class BaseFormComponent {

    private final FormComponentType type;
    private int order;
    private Map<String, String> labels;

    protected BaseFormComponent(FormComponentType type) {
        this.type = type;
    }

    public FormComponentType getType() {
        return type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Map<String, String> getLabels() {
        return labels;
    }

    public void setLabels(Map<String, String> labels) {
        this.labels = labels;
    }
}
