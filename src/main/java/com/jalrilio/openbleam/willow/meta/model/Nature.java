package com.jalrilio.openbleam.willow.meta.model;

import com.jalrilio.openbleam.willow.annotations.Type;

import java.util.List;

import lombok.Data;

@Data
public class Nature {

    private Type type;
    /**
     * Set for STRUCT natures.
     */
    private List<Property> structProperties;
    /**
     * Set for LIST natures.
     */
    private Nature listElementsNature;
}
