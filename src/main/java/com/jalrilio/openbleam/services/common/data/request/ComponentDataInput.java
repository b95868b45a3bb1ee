package com.jalrilio.openbleam.services.common.data.request;

/**
 * A value entered in a form field. A binary value is a file path (or a list of them) whose file
 * is sent along.
 */
public class ComponentDataInput<T> {

    private final String name;
    private final T value;
    private final boolean binaryValue;

    public ComponentDataInput(String name, T value, boolean binaryValue) {
        this.name = name;
        this.value = value;
        this.binaryValue = binaryValue;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }

    public boolean isBinaryValue() {
        return binaryValue;
    }
}
