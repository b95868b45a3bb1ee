/*
 * Tags each kind of form component; each subclass passes its constant to the base constructor.
 */
package com.jalrilio.openbleam.services.common.data.model.form.component;

public enum  FormComponentType  {
    CHECKBOX,
    DATE_PICKER,
    DIVIDER,
    IMAGE,
    IMAGE_PICKER,
    INPUT_NUMERIC,
    INPUT_TEXT,
    SELECT_PICKER,
    SIGNATURE,
    TEXT,
    BARCODE,
}
