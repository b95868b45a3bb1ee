package com.jalrilio.openbleam.willow.meta.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Lombok generates the accessors, equals, hashCode, toString and an all-fields constructor.
 */
@Data
@AllArgsConstructor
public class MetaModel {

    private List<Task> tasks;
}
