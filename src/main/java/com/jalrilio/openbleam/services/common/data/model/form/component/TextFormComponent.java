package com.jalrilio.openbleam.services.common.data.model.form.component;

/**
 * A text shown in the form: its labels.
 */
public class TextFormComponent extends BaseFormComponent {

    public TextFormComponent() {
        super(FormComponentType.TEXT);
    }
}
