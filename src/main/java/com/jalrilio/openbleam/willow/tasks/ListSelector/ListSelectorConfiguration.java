/*
 * Adds the list selector bindings to the common task configuration. Equality, hash code and
 * toString include the superclass fields as well.
 */
package com.jalrilio.openbleam.willow.tasks.ListSelector;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * List Selector interpreter's configuration.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ListSelectorConfiguration extends TaskConfiguration {

    @WillowProperty(description = "Specific part configuration of the List Selector task", type = Type.STRUCT)
    private ListSelectorBindings bindings;

    /**
     * Lombok does not generate a setter when one with this name already exists, so this is the
     * only setBindings.
     */
    public void setBindings(ListSelectorBindings bindings) {
        this.bindings = bindings;
    }
}
