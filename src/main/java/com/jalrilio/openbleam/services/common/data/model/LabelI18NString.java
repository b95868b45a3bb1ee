package com.jalrilio.openbleam.services.common.data.model;

/**
 * A text in one language; a null language means the text is not tied to one.
 */
public class LabelI18NString {

    private final String language;
    private final String value;

    public LabelI18NString(String value) {
        this(null, value);
    }

    public LabelI18NString(String language, String value) {
        this.language = language;
        this.value = value;
    }

    public String getLanguage() {
        return language;
    }

    public String getValue() {
        return value;
    }
}
