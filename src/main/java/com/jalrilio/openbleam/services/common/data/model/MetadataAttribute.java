/*
 * Pairs a key with a map of its values. The map is stored as passed and returned as is by
 * getValues, so changes made to it show through.
 */
package com.jalrilio.openbleam.services.common.data.model;

import java.util.Map;

/**
 * A metadata key with its values by language.
 */
public class MetadataAttribute {

    private final String key;
    private final Map<String, String> values;

    public MetadataAttribute(String key, Map<String, String> values) {
        this.key = key;
        this.values = values;
    }

    public String getKey() {
        return key;
    }

    public Map<String, String> getValues() {
        return values;
    }
}
