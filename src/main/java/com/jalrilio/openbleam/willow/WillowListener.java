package com.jalrilio.openbleam.willow;

import android.text.Spanned;

/**
 * Implemented by the host to follow title changes and learn when the workflow finishes.
 */
public interface WillowListener {

    /**
     * Called when all tasks are done.
     * The context contains all variables defined in the tasks.
     *
     * @param context
     *        the current context of the execution
     */
    void onDone(WillowContext context);

    /**
     * Called when title of task changes, or is deleted.
     * @param title
     *        the new task title, or null in case of last task execution.
     */
    void onTitleChange(Spanned title);
}
