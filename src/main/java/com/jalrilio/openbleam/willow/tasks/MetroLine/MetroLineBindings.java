/*
 * Read by Gson from the bindings map; stations and current are required and buttonText is
 * optional.
 */
package com.jalrilio.openbleam.willow.tasks.MetroLine;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;

import java.util.List;

import lombok.Data;

/**
 * Metro Line specific part of the configuration.
 */
@Data
public class MetroLineBindings {

    /**
     * A LIST of plain SMART_TEXT strings, given through listElementsType because the elements are
     * values, not structs.
     */
    @WillowProperty(description = "Names of the stations, in order", prettyName = "Stations", type = Type.LIST, listElementsType = Type.SMART_TEXT)
    private List<String> stations;

    /**
     * Held as text; with stations [A, B, C], a current of 1 marks B.
     */
    @WillowProperty(description = "Index of the current station, from 0", prettyName = "Current station", type = Type.SMART_TEXT)
    private String current;

    @WillowProperty(description = "OK by default", prettyName = "Button text", optional = true, type = Type.SMART_TEXT)
    private String buttonText;
}
