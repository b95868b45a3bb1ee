package com.jalrilio.openbleam.willow.tasks.ListSelector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * One line per element, showing its "text".
 */
public class ItemsAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Kept by reference, not copied, so changes to the caller's list show once the view is
     * notified of them.
     */
    private final List<Map<String, String>> items;

    public ItemsAdapter(final Context context, final List<Map<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Map<String, String> getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Reuses the recycled row when the list offers one and inflates the platform layout only
        // otherwise; attachToRoot is false because the list adds the row itself. A map without a
        // text key shows the word null, since String.valueOf turns a null value into that text.
        final View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(String.valueOf(getItem(position).get("text")));
        return view;
    }
}
