/*
 * Holds the configuration every task shares. Meta marks each of its WillowProperty fields as
 * common, and Lombok's @Data generates accessors such as getTitle, which task instances read.
 */
package com.jalrilio.openbleam.willow.tasks;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.Version;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;

import java.util.List;

import lombok.Data;

/**
 * Whenever defining a new task, its configuration must be defined as well by extending this class
 * (not necessarily directly). The annotated fields describe the configurable properties of the task.
 */
@Data
public class TaskConfiguration {

    /**
     * There is no WillowProperty here, so Meta leaves type out of the generated model.
     */
    private String type;

    @WillowProperty(
            description = "Amount of space around the view",
            type = Type.DIMENSION,
            prettyName = "Padding"
    )
    private String padding;

    @WillowProperty(
            description = "Title of the task",
            type = Type.SMART_TEXT,
            prettyName = "Title"
    )
    private String title;

    @WillowProperty(
            description = "Should the task be pushed into the history stack.",
            type = Type.BOOLEAN,
            prettyName = "No History"
    )
    private boolean noHistory;

    /**
     * Declared by element class, so Meta describes each element as a struct of Link's annotated
     * fields.
     */
    @WillowProperty(
            prettyName = "Links",
            type = Type.LIST,
            listElementsClass = Link.class
    )
    private List<Link> links;

    /**
     * Like links, this list is described as structs through Error's own annotated fields.
     */
    @WillowProperty(
            prettyName = "Errors",
            type = Type.LIST,
            listElementsClass = Error.class
    )
    private List<Error> errors;

    /**
     * Meta copies introducedIn into the property's since value. The other fields leave it at the
     * annotation default.
     */
    @WillowProperty(
            description = "Optional script executed after anything else has been done in the task " +
                    "(just before engine.next() is called).",
            type = Type.SCRIPT,
            prettyName = "PostScript",
            introducedIn = Version.V_0_3_0
    )
    private String postScript;
}
