/*
 * Models a barcode form field whose value is a String: the constructor passes the BARCODE type up
 * to EditableFormComponent and keeps here the list of barcode formats the field accepts.
 */
package com.jalrilio.openbleam.services.common.data.model.form.component;

import java.util.List;

public class BarcodeFormComponent extends EditableFormComponent<String> {

    private List<BarcodeType> barcodeTypes;

    public BarcodeFormComponent(String name,
                                boolean isRequired,
                                boolean isEditable,
                                String value,
                                List<BarcodeType> barcodeTypes) {
        super(FormComponentType.BARCODE, name, isRequired, isEditable, value);
        this.barcodeTypes = barcodeTypes;
    }

    public List<BarcodeType> getBarcodeTypes() {
        return barcodeTypes;
    }

    /**
     * The formats a field may list as accepted; the constructor stores whatever subset the caller
     * gives, with no checks.
     */
    public enum BarcodeType {
        AZTEC,
        CODE_128,
        CODE_39,
        CODE_93,
        DATA_MATRIX,
        EAN_13,
        EAN_8,
        ITF,
        PDF_417,
        QR,
        UPC_E,
    }
}
