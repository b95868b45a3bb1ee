/*
 * Runs one configured script each time the task resumes, stores the returned value in the engine
 * context under "result", then either calls engine.next() at once or shows an OK button whose
 * click does so. The view is inflated once in the constructor and reused on every resume, so
 * resume() resets the progress indicator and the button before evaluating the script again.
 */
package com.jalrilio.openbleam.willow.tasks.ScriptExecutor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

public class ScriptExecutorInstance extends TaskInstance<ScriptExecutorConfiguration> {
    private final View view;

    public ScriptExecutorInstance(WillowEngine engine, Context context, ScriptExecutorConfiguration configuration) {
        super(engine, context, configuration);
        // Built once; resume() reuses it and resets its widgets on every call.
        view = LayoutInflater.from(context).inflate(R.layout.task_script_executor, null);
    }

    @Override
    public View getAndroidView() {
        return view;
    }

    @Override
    public void resume() {
        super.resume();
        ScriptExecutorBindings bindings = configuration.getBindings();
        View progress = view.findViewById(R.id.tse_progress);
        Button button = view.findViewById(R.id.tse_btn_ok);
        progress.setVisibility(View.VISIBLE);
        // The button is hidden before evaluation so it cannot be clicked until the new result is
        // stored.
        button.setVisibility(View.GONE);
        Object result = engine.evaluateScript(bindings.getScript());
        // Stored before either advance path, so the context already holds the result when
        // engine.next() runs.
        engine.addToContext("result", result);
        progress.setVisibility(View.GONE);
        if(bindings.isShowOkButton()) {
            button.setVisibility(View.VISIBLE);
            // setOnClickListener replaces any listener from an earlier resume rather than adding a
            // second one.
            button.setOnClickListener(v -> engine.next());
        } else {
            engine.next();
        }
    }
}
