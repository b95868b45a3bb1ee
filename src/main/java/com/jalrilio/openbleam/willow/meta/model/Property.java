/*
 * Holds the description of one configurable task field. Lombok supplies accessors, equality and a
 * constructor taking the fields in declaration order, which Meta's call relies on.
 */
package com.jalrilio.openbleam.willow.meta.model;

import com.jalrilio.openbleam.willow.annotations.Version;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Property {

    private String name;
    private String prettyName;
    private String description;
    private Nature nature;
    private boolean optional;
    private Version since;
    private Version deprecatedSince;
    private boolean common;
}
