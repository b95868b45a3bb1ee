package com.jalrilio.openbleam.willow.annotations;

import com.jalrilio.openbleam.willow.tasks.TaskConfiguration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a task definition: its id is the task type used in workflows.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WillowTaskDefinition {

    String id();

    String prettyName() default "";

    String description() default "";

    Class<? extends TaskConfiguration> configurationClass();
}
