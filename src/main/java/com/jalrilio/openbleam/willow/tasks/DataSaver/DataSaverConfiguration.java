/*
 * Configuration of the Data Saver task, read by Gson from the task's YAML map; uniqueId and data
 * are required and globalVariableName is optional.
 */
package com.jalrilio.openbleam.willow.tasks.DataSaver;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Data Saver configuration. Outputs: data, success.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class DataSaverConfiguration extends TaskConfiguration {

    /**
     * A Data Loader reads the same file back by giving this same value.
     */
    @WillowProperty(description = "Name of the file the data is saved under", prettyName = "Unique id", type = Type.TEXT)
    private String uniqueId;

    /**
     * A SCRIPT, not a SMART_TEXT: the field holds script source, and the result of that script is
     * what gets saved.
     */
    @WillowProperty(description = "Script giving the data to save", prettyName = "Data", type = Type.SCRIPT)
    private String data;

    @WillowProperty(description = "Also put the data in this global variable", prettyName = "Global variable name", optional = true, type = Type.TEXT)
    private String globalVariableName;
}
