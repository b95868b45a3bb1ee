/*
 * Configuration of the Data Loader task, read by Gson from the task's YAML map, so field names are
 * the YAML keys.
 */
package com.jalrilio.openbleam.willow.tasks.DataLoader;

import com.jalrilio.openbleam.willow.annotations.Type;
import com.jalrilio.openbleam.willow.annotations.WillowProperty;
import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Data Loader configuration. Outputs: data, success.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class DataLoaderConfiguration extends TaskConfiguration {

    /**
     * Required; it must match the uniqueId a Data Saver used, since that value names the saved
     * file.
     */
    @WillowProperty(description = "Name of the file the data was saved under", prettyName = "Unique id", type = Type.TEXT)
    private String uniqueId;

    /**
     * Optional; null when the key is absent.
     */
    @WillowProperty(description = "Also put the data in this global variable", prettyName = "Global variable name", optional = true, type = Type.TEXT)
    private String globalVariableName;
}
