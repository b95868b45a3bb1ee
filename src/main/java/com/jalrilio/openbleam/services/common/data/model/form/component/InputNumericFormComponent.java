/*
 * A numeric form field: value, name and the mandatory and read-only flags go to
 * EditableFormComponent under type INPUT_NUMERIC, while min, max and step stay here; the
 * constructor checks no bound against the value or against each other.
 */
package com.jalrilio.openbleam.services.common.data.model.form.component;

/**
 * A number field; min, max and step are null when the template sets none.
 */
public class InputNumericFormComponent extends EditableFormComponent<Double> {

    private final Double min;
    private final Double max;
    private final Double step;

    public InputNumericFormComponent(String name, boolean mandatory, boolean readOnly, Double value,
                                     Double min, Double max, Double step) {
        super(FormComponentType.INPUT_NUMERIC, name, mandatory, readOnly, value);
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public Double getMin() {
        return min;
    }

    public Double getMax() {
        return max;
    }

    public Double getStep() {
        return step;
    }
}
