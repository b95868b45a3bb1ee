/*
 * Holds a tag's ubcode, which is fixed at construction, and its image link and external id, which
 * can be set later.
 */
package com.jalrilio.openbleam.services.common.data.model;

/**
 * A scanned tag: its ubcode, and the image and external id the server knows it by.
 */
public class Bleam {

    private final String ubcode;
    private String imageHref;
    private String externalId;

    /**
     * Leaves the image link and external id null until their setters are called.
     */
    public Bleam(String ubcode) {
        this.ubcode = ubcode;
    }

    public Bleam(String ubcode, String imageHref, String externalId) {
        this.ubcode = ubcode;
        this.imageHref = imageHref;
        this.externalId = externalId;
    }

    public String getUbcode() {
        return ubcode;
    }

    public String getImageHref() {
        return imageHref;
    }

    public void setImageHref(String imageHref) {
        this.imageHref = imageHref;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }
}
