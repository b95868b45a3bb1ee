/*
 * Holds the Simple Form settings: the layout disposition and the components. Each component is a
 * raw map whose type key chooses the component and whose other keys that component reads itself.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleForm;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Simple Form specific part of the configuration.
 */
@Data
public class SimpleFormBindings {

    @WillowProperty(description = "FILL or SCROLL", prettyName = "Disposition", optional = true, type = Type.ENUM)
    private Disposition disposition;

    @WillowProperty(description = "Maps with a type (TextInput, OkButton, Text, Spinner, CheckBox, Spacer, ButtonBar, Signature, Image, RadioLine, RadioList, Icon), an id and the type's own keys", prettyName = "Components", type = Type.LIST, listElementsType = Type.STRUCT)
    private List<Map<String, Object>> components;
}
