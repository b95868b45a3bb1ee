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

    public RadioListAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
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
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
        view.setText(String.valueOf(getItem(position).get("text")));
        view.setChecked((Boolean) getItem(position).get("selected"));
        return view;
    }
}
