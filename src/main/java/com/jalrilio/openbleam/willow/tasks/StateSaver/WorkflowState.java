package com.jalrilio.openbleam.willow.tasks.StateSaver;

import com.jalrilio.openbleam.willow.WillowContext;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * What a State Saver writes: the current task and the context.
 */
@Data
@AllArgsConstructor
public class WorkflowState {

    private String currentTask;
    private WillowContext context;
}
