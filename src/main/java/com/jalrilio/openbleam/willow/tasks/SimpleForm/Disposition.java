package com.jalrilio.openbleam.willow.tasks.SimpleForm;

/**
 * FILL lays the components out in the task's height; SCROLL lets them scroll.
 */
public enum Disposition {
    FILL, SCROLL
}
