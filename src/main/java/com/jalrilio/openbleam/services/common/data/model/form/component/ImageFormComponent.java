/*
 * A form component of type IMAGE that holds image URLs; the list is stored and returned as given,
 * not copied.
 */
package com.jalrilio.openbleam.services.common.data.model.form.component;

import java.util.List;

/**
 * Images shown in the form.
 */
public class ImageFormComponent extends BaseFormComponent {

    private final List<String> urls;

    public ImageFormComponent(List<String> urls) {
        super(FormComponentType.IMAGE);
        this.urls = urls;
    }

    public List<String> getUrls() {
        return urls;
    }
}
