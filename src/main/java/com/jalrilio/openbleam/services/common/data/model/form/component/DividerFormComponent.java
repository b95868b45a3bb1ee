/*
 * A form component carrying only the DIVIDER type, order and labels.
 */
package com.jalrilio.openbleam.services.common.data.model.form.component;

public class DividerFormComponent extends BaseFormComponent {

    public DividerFormComponent() {
        super(FormComponentType.DIVIDER);
    }
}
