/*
 * Models a signature form field with a String value, adding no state beyond fixing the component
 * type to SIGNATURE.
 */
package com.jalrilio.openbleam.services.common.data.model.form.component;

public class SignatureFormComponent extends EditableFormComponent<String> {

    public SignatureFormComponent(String name,
                                  boolean isRequired,
                                  boolean isEditable,
                                  String value) {
        super(FormComponentType.SIGNATURE, name, isRequired, isEditable, value);
    }
}
