/*
 * Adapts a list of item maps for an Android list view. Each row is a CheckedTextView from the
 * platform's single or multiple choice layout, showing the item's text and ticked from its
 * selected flag. Row positions double as item ids.
 */
package com.jalrilio.openbleam.willow.tasks.SimpleForm.compo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;
import java.util.Map;

/**
 * One checkable line per item, showing its "text", checked when its "selected" is true.
 */
public class RadioListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Map<String, Object>> items;
    private final boolean singleSelection;

    public RadioListAdapter(Context context, List<Map<String, Object>> items, boolean singleSelection) {
        this.context = context;
        this.items = items;
        this.singleSelection = singleSelection;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only new rows are inflated, in single or multiple
        // choice style by the constructor's flag; attachToRoot false leaves adding the row to the
        // list view.
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(singleSelection ? android.R.layout.simple_list_item_single_choice
                        : android.R.layout.simple_list_item_multiple_choice, parent, false));
        // String.valueOf shows a missing text as the word null.
        view.setText(String.valueOf(getItem(position).get("text")));
        view.setChecked((Boolean) getItem(position).get("selected"));
        return view;
    }
}
