package com.jalrilio.openbleam.willow.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a configurable field of a task configuration. Fields only, so that Kotlin puts it on
 * the backing field that Meta reads.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface WillowProperty {

    String description() default "";

    Type type();

    String prettyName() default "";

    boolean optional() default false;

    Version introducedIn() default Version.NONE;

    Version deprecatedSince() default Version.NONE;

    Class<?> structClass() default void.class;

    Type listElementsType() default Type.NONE;

    Class<?> listElementsClass() default void.class;
}
