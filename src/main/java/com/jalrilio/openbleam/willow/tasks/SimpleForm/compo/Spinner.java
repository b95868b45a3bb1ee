/*
 * Presents a drop-down whose entries come from evaluating the "items" script, which may return a
 * String array or a List; any other result leaves it empty. Entries are sorted unless "noSort"
 * evaluates to true, and an initial choice is set from the "selected" expression when its string
 * is found among the entries. The value is whichever entry is currently selected.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleForm.compo;

import android.text.Spanned;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.Component;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.SimpleFormInstance;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Spinner extends Component {
    private final View root;
    private final android.widget.Spinner spinner;
    private final TextView errorTextView;

    @SuppressWarnings("unchecked")
    public Spinner(Map<String, Object> config, SimpleFormInstance form) {
        super(config, form);
        root = form.getInflater().inflate(R.layout.component_spinner, null);
        spinner = root.findViewById(R.id.cs_spinner);
        errorTextView = root.findViewById(R.id.cs_txt_error);
        List items = new LinkedList();
        Object evaluatedItems = form.getEngine().evaluateScript((String)config.get("items"));
        if(evaluatedItems instanceof String[]) {
            items.addAll(Arrays.asList((String[])evaluatedItems));
        } else if(evaluatedItems instanceof List) {
            items.addAll((List)evaluatedItems);
        }
        Boolean noSort = form.getEngine().evaluateAsBoolean(config.get("noSort"));
        // Natural ordering is used, so the entries must be mutually Comparable; with noSort null
        // or false, ["b", "a"] becomes ["a", "b"].
        if(noSort == null || !noSort) Collections.sort(items);
        spinner.setAdapter(new ArrayAdapter(form.getAndroidContext(), R.layout.spinner_item, items));
        // Only a String config value is evaluated; a value of any other type is ignored.
        Object selected = config.get("selected");
        if(selected instanceof String) {
            String selectedItem = form.getEngine().evaluateAsString((String)selected);
            // The lookup runs on the already sorted list, so the index matches the displayed
            // position; a value that is not found leaves the spinner's default selection.
            int selectedIndex = items.indexOf(selectedItem);
            if(selectedIndex >= 0) spinner.setSelection(selectedIndex);
        }
    }
    @Override
    public View getView() {
        return root;
    }
    @Override
    public Object getValue() {
        // Null when the adapter has no entries.
        return spinner.getSelectedItem();
    }
    @Override
    protected void showError(Spanned error) {
        errorTextView.setText(error);
        errorTextView.setVisibility(View.VISIBLE);
    }
    @Override
    protected void hideError() {
        errorTextView.setVisibility(View.GONE);
    }
    @Override
    public boolean produceValue() {
        return true;
    }
}
