package com.jalrilio.openbleam.willow.tasks.ContextDebugger;

import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Context Debugger configuration: nothing but the common properties.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ContextDebuggerConfiguration extends TaskConfiguration {
}
