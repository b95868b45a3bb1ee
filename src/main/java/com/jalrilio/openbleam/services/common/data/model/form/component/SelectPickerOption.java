package com.jalrilio.openbleam.services.common.data.model.form.component;

import java.util.Map;

/**
 * An option of a select picker: the value it sets and its label by language.
 */
public class SelectPickerOption {

    private final String value;
    private final Map<String, String> labels;

    public SelectPickerOption(String value, Map<String, String> labels) {
        this.value = value;
        this.labels = labels;
    }

    public String getValue() {
        return value;
    }

    public Map<String, String> getLabels() {
        return labels;
    }
}
