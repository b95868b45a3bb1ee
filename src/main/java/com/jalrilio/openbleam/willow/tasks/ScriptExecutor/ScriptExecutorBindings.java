/*
 * Holds the script text to run and whether an OK button must be pressed before the task advances.
 */
package com.jalrilio.openbleam.willow.tasks.ScriptExecutor;

import lombok.Data;
import lombok.ToString;

@Data
@ToString(callSuper = true)
public class ScriptExecutorBindings {
    private String script;
    private boolean showOkButton;
}
