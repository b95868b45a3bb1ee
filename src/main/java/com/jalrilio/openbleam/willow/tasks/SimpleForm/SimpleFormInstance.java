/*
 * Builds a form from a list of component maps, adds the resulting views to a LinearLayout, and on
 * submit writes component values into the engine context before either advancing or staying put.
 * The constructor picks one of two layouts by disposition, drops components whose disabledWhen
 * expression does not evaluate to false, and builds the rest through a type switch. Components
 * call back into ok(), ok(false) or cancel(); ok stores a timestamp and each value-producing
 * component's value, then validates and, on failure, calls clearContextOfCurrentTask instead of
 * advancing.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleForm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.compo.ButtonBar;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.compo.CheckBox;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.compo.Icon;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.compo.Image;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.compo.OkButton;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.compo.RadioLine;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.compo.RadioList;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.compo.Signature;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.compo.Spacer;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.compo.Spinner;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.compo.Text;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.compo.TextInput;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SimpleFormInstance extends TaskInstance<SimpleFormConfiguration> {
    /**
     * No time zone or locale is set, so the device defaults apply and the output carries no zone
     * offset.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    private final LayoutInflater inflater;
    private final View view;
    /**
     * Holds only the components actually built, in config order; both layout insertion and ok()
     * iterate it in that order.
     */
    private final List<Component> components = new LinkedList<>();

    public SimpleFormInstance(WillowEngine engine, Context context, SimpleFormConfiguration configuration) {
        super(engine, context, configuration);
        inflater = LayoutInflater.from(context);
        SimpleFormBindings bindings = configuration.getBindings();
        LinearLayout layout;
        // Any other disposition, including null, uses the scrolling layout.
        if(bindings.getDisposition() == Disposition.FILL) {
            view = inflater.inflate(R.layout.task_simple_form, null);
            layout = view.findViewById(R.id.tsf_lay);
        } else {
            view = inflater.inflate(R.layout.task_simple_form_scroll, null);
            layout = view.findViewById(R.id.tsfs_lay);
        }
        for(Map<String, Object> compo : bindings.getComponents()) {
            String disabledWhen = (String)compo.get("disabledWhen");
            if(disabledWhen != null) {
                // Only an explicit false keeps the component; true, or a null result from the
                // evaluation, drops it.
                Boolean dw = engine.evaluateAsBoolean(disabledWhen);
                if(Boolean.FALSE.equals(dw)) {
                    Component made = makeComponentView(compo);
                    // Unknown types come back as null and are skipped without any error.
                    if(made != null) components.add(made);
                }
            } else {
                Component made = makeComponentView(compo);
                if(made != null) components.add(made);
            }
        }
        // Views are added only after every component is built, so display order matches the config
        // list.
        for(Component c : components) {
            layout.addView(c.getView(), c.getLayoutParams());
        }
    }

    @Override
    public View getAndroidView() {
        return view;
    }

    /**
     * Exposed for components, which inflate their own views with this inflater and reach the
     * engine and context through the two getters below.
     */
    public LayoutInflater getInflater() {
        return inflater;
    }

    public WillowEngine getEngine() {
        return engine;
    }

    public Context getAndroidContext() {
        return androidContext;
    }

    /**
     * Clears what the current task put into the context, then calls engine.back().
     */
    public void cancel() {
        engine.clearContextOfCurrentTask();
        engine.back();
    }

    public void ok() {
        ok(true);
    }

    /**
     * Values are written before validation, so even a failed submit writes them first and then
     * calls clearContextOfCurrentTask.
     */
    public void ok(boolean completeFieldsRequired) {
        // Written before component values, so a component whose id is "date" overwrites this
        // timestamp.
        engine.addToContext("date", SDF.format(new Date()));
        for(Component c : components) {
            // Components whose produceValue() is false, such as Text, are not written at all.
            if(c.produceValue()) engine.addToContext(c.getId(), c.getValue());
        }
        boolean failed = false;
        // With completeFieldsRequired false, as for a ButtonBar NEXT action, failed stays false
        // and the engine always advances.
        if(completeFieldsRequired) {
            // every component is validated so that each one can show its own error
            for(Component c : components) {
                boolean valid = c.validate();
                failed = failed || !valid;
            }
        }
        if(failed) {
            engine.clearContextOfCurrentTask();
        } else {
            engine.next();
        }
    }

    /**
     * Matching is exact and case-sensitive; a missing "type" is null, which Objects.equals
     * compares without throwing, so it falls through to null.
     */
    private Component makeComponentView(Map<String, Object> component) {
        String type = (String)component.get("type");
        if(Objects.equals(type, "TextInput")) {
            return new TextInput(component, this);
        } else if(Objects.equals(type, "OkButton")) {
            return new OkButton(component, this);
        } else if(Objects.equals(type, "Text")) {
            return new Text(component, this);
        } else if(Objects.equals(type, "Spinner")) {
            return new Spinner(component, this);
        } else if(Objects.equals(type, "CheckBox")) {
            return new CheckBox(component, this);
        } else if(Objects.equals(type, "Spacer")) {
            return new Spacer(component, this);
        } else if(Objects.equals(type, "ButtonBar")) {
            return new ButtonBar(component, this);
        } else if(Objects.equals(type, "Signature")) {
            return new Signature(component, this);
        } else if(Objects.equals(type, "Image")) {
            return new Image(component, this);
        } else if(Objects.equals(type, "RadioLine")) {
            return new RadioLine(component, this);
        } else if(Objects.equals(type, "RadioList")) {
            return new RadioList(component, this);
        } else if(Objects.equals(type, "Icon")) {
            return new Icon(component, this);
        } else {
            return null;
        }
    }
}
