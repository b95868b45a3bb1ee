/*
 * Shows a list of selectable items produced by evaluating the "items" script, marks initial
 * selections from the "selectedIds" script, and returns the selected item maps as its value.
 * Selection state lives in each item map's "selected" key, which the click listener toggles before
 * calling notifyDataSetChanged. In single-selection mode, the default, a click first clears every
 * item, so at most one stays selected.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleForm.compo;

import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.Component;
import com.jalrilio.openbleam.willow.tasks.SimpleForm.SimpleFormInstance;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RadioList extends Component {
    private final ViewGroup root;
    private final ListView listView;
    private final TextView errorTextView;
    /**
     * Stays empty when "items" is not a string; then no adapter is set and getValue returns an
     * empty list.
     */
    private final List<Map<String, Object>> items;
    private boolean singleSelection;

    public RadioList(Map<String, Object> config, SimpleFormInstance form) {
        super(config, form);
        root = (ViewGroup) form.getInflater().inflate(R.layout.component_radio_list, null);
        listView = root.findViewById(R.id.crli_list_view);
        errorTextView = root.findViewById(R.id.crli_txt_error);
        items = new LinkedList<>();
        Boolean singleSelection1 = form.getEngine().evaluateAsBoolean(config.get("singleSelection"));
        // A null evaluation result falls back to single selection.
        this.singleSelection = singleSelection1 != null ? singleSelection1 : true;
        List selectedIds = new LinkedList<>();
        // The script must return a List, and ids match only when equals holds, so the string "3"
        // does not select an item whose id is the number 3.
        if(config.get("selectedIds") != null) selectedIds.addAll((List)form.getEngine().evaluateScript((String) config.get("selectedIds")));
        if(config.get("items") instanceof String) {
            String itemsScript = (String)config.get("items");
            // The script must return a List of writable maps, because "selected" is written into
            // each one.
            items.addAll((List) form.getEngine().evaluateScript(itemsScript));
            for(Map<String, Object> item : items) {
                // Every item receives a Boolean here, so the casts in the listener and in getValue
                // never unbox null.
                item.put("selected", false);
                if(selectedIds.contains(item.get("id"))) {
                    item.put("selected", true);
                }
            }
            RadioListAdapter adapter = new RadioListAdapter(form.getAndroidContext(), items, singleSelection);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view1, position, id) -> {
                // Because everything is cleared first, clicking the item that is already selected
                // sets it to false and then toggles it back to true, so in single mode a click
                // never deselects; in multi mode only the clicked item flips.
                if(singleSelection) {
                    for(Map<String, Object> item1 : items) {
                        item1.put("selected", false);
                    }
                }
                Log.i("willow", "click on " + position);
                Map<String, Object> item1 = (Map<String, Object>) parent.getAdapter().getItem(position);
                Log.i("willow", item1.toString());
                item1.put("selected", !(Boolean)item1.get("selected"));
                adapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public Object getValue() {
        // Returns the selected item maps themselves, in list order; the list is empty when nothing
        // is selected.
        List ret = new LinkedList();
        for(Map<String, Object> item : items) {
            if((Boolean)item.get("selected")) ret.add(item);
        }
        return ret;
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
