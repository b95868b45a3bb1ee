/*
 * Models a text input form field: the String value goes to the base class with type INPUT_TEXT,
 * while the inputTextType string is kept here with no check on its content.
 */
package com.jalrilio.openbleam.services.common.data.model.form.component;

public class InputTextFormComponent extends EditableFormComponent {

    private String inputTextType;

    public InputTextFormComponent(String name, boolean isRequired, boolean isEditable, String value, String inputTextType) {
        super(FormComponentType.INPUT_TEXT, name, isRequired, isEditable, value);
        this.inputTextType = inputTextType;
    }

    public String getInputTextType() { return this.inputTextType; }
}
