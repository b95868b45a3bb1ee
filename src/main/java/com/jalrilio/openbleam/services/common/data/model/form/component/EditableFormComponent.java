package com.jalrilio.openbleam.services.common.data.model.form.component;

/**
 * A component the user fills in: its field name, whether it must be filled, whether it is read
 * only, and its value.
 */
public abstract class EditableFormComponent<T> extends BaseFormComponent {

    private final String name;
    private final boolean mandatory;
    private final boolean readOnly;
    private final T value;

    protected EditableFormComponent(FormComponentType type, String name, boolean mandatory, boolean readOnly, T value) {
        super(type);
        this.name = name;
        this.mandatory = mandatory;
        this.readOnly = readOnly;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public T getValue() {
        return value;
    }
}
