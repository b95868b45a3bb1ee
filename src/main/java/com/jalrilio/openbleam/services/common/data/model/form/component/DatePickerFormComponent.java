/*
 * Models a date or time form field with a String value, plus a DatePickerType that says whether it
 * covers a date, a date with hour, or an hour only.
 */
package com.jalrilio.openbleam.services.common.data.model.form.component;

public class DatePickerFormComponent extends EditableFormComponent<String> {

    private DatePickerType datePickerType;

    public DatePickerFormComponent(String name, boolean isRequired, boolean isEditable, String value, DatePickerType datePickerType) {
        super(FormComponentType.DATE_PICKER, name, isRequired, isEditable, value);
        this.datePickerType = datePickerType;
    }

    public DatePickerType getDatePickerType() {
        return datePickerType;
    }

    public enum DatePickerType {
        DATE,
        DATE_HOUR,
        HOUR,
    }
}
