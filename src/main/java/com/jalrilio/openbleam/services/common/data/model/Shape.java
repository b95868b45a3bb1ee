/*
 * Holds a shape's data as plain fields: the id is fixed by the constructor, while name, external
 * id, labels and image URL stay null until their setters store the given values, the label list by
 * reference.
 */
package com.jalrilio.openbleam.services.common.data.model;

import java.net.URI;
import java.util.List;

/**
 * A model things are created from.
 */
public class Shape {

    /**
     * Final and set only in the constructor, so each Shape keeps one id for its lifetime.
     */
    private final URI id;
    private String name;
    private String externalId;
    private List<String> labels;
    private String image_url;

    public Shape(URI id) {
        this.id = id;
    }

    public URI getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
