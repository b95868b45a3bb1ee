package com.jalrilio.openbleam.willow.tasks;

import android.content.Context;
import android.text.Spanned;
import android.util.Log;
import android.view.View;

import com.jalrilio.openbleam.willow.WillowEngine;

/**
 * A task instance is an instance of a framework node (a task) that is on the deck. It can be,
 * for instance, a SimpleText instance or a SimpleInput instance. All the instances of a certain
 * type of node (the instances of SimpleText, for instance) rely on the same implementation of
 * TaskInstance (the SimpleText implementation).
 */
public abstract class TaskInstance<C extends TaskConfiguration> {

    @SuppressWarnings("unused")
    public final static String KEY_ERROR_CODE = "error_code";

    /**
     * Engine of the task instance.
     */
    public final WillowEngine engine;

    /**
     * Android context of the task instance.
     */
    public final Context androidContext;

    /**
     * Configuration of the task instance.
     */
    protected final C configuration;

    /**
     * All three fields are final and set only here. Subclasses read configuration, which is typed
     * to their own configuration class.
     */
    public TaskInstance(

            final WillowEngine engine,
            final Context androidContext,
            final C configuration
    ) {

        this.engine = engine;
        this.androidContext = androidContext;
        this.configuration = configuration;
    }

    /**
     * Gets the view of the task.
     *
     * @return the view.
     */
     public abstract View getAndroidView();

    /**
     * Called when the task is displayed (resumed).
     */
    public void resume() {

        // The base implementation only logs. Subclasses add their own display behaviour.
        Log.i("willow", this.getClass().getName() + " - " + "resume()");
    }

    /**
     * Called when the task is hidden (paused).
     */
    public void pause() {

        // The base implementation only logs.
        Log.i("willow", this.getClass().getName() + " - " + "pause()");
    }

    /**
     * Called before back is pressed in Willow
     *
     * @return true if you decide to intercept back
     */
    public boolean back() { return false; }

    /**
     * Returns null when no title is configured. Otherwise the engine evaluates the title as HTML
     * on every call, so the result can change as engine state changes.
     */
    public Spanned getTitle () {

        if (this.configuration.getTitle() == null) {

            return null;
        }
        else {

            return this.engine.evaluateAsHtml(this.configuration.getTitle());
        }
    }
}
