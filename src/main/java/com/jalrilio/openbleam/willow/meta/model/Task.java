package com.jalrilio.openbleam.willow.meta.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Lombok's constructor takes id, description, prettyName and properties in that field order, so
 * reordering fields changes its signature.
 */
@Data
@AllArgsConstructor
public class Task {

    private String id;
    private String description;
    private String prettyName;
    private List<Property> properties;
}
