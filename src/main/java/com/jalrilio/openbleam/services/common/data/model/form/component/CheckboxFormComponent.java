/*
 * Models a checkbox form field holding a Boolean value; it adds no state of its own and only fixes
 * the component type to CHECKBOX.
 */
package com.jalrilio.openbleam.services.common.data.model.form.component;

public class CheckboxFormComponent extends EditableFormComponent<Boolean> {

    public CheckboxFormComponent(String name,
                                 boolean isRequired,
                                 boolean isEditable,
                                 Boolean value) {
        super(FormComponentType.CHECKBOX, name, isRequired, isEditable, value);
    }
}
