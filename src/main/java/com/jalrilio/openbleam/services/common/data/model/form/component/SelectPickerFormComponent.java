/*
 * Models a select form field whose chosen value is a String and whose choices are a list of
 * SelectPickerOption entries kept alongside it, with the type fixed to SELECT_PICKER.
 */
package com.jalrilio.openbleam.services.common.data.model.form.component;

import java.util.List;

public class SelectPickerFormComponent extends EditableFormComponent<String> {

    /**
     * Nothing here ties the current value to an entry in this list.
     */
    private List<SelectPickerOption> options;

    public SelectPickerFormComponent(String name,
                                     boolean isRequired,
                                     boolean isEditable,
                                     String value,
                                     List<SelectPickerOption> options) {
        super(FormComponentType.SELECT_PICKER, name, isRequired, isEditable, value);
        this.options = options;
    }

    public List<SelectPickerOption> getOptions() {
        return options;
    }
}
