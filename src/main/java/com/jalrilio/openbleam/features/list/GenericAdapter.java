/*
 * Base RecyclerView adapter that keeps its own copy of the items and a sorted set of selected
 * positions. Subclasses choose each row's layout, build holders that implement Binder, and handle
 * taps. setItems replaces everything and clears the selection, while addItems appends a page and
 * keeps the selection. The selection is read back in position order.
 */
package com.jalrilio.openbleam.features.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Adapter of a paginated list. Each row's layout id is its view type: the row is inflated from it
 * and handed to getViewHolder, whose holder binds the item (Binder). A tap calls onItemClick;
 * in multi-select, toggleSelection marks rows (shown as activated).
 */
public abstract class GenericAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    private List<T> mListItems = new ArrayList<>();
    /**
     * Kept sorted so selected items come back in list order: toggling 5 and then 2 returns item 2,
     * then item 5.
     */
    private final SortedSet<Integer> selectedPositions = new TreeSet<>();

    public GenericAdapter(Context context) {
        mContext = context;
    }

    public abstract int getLayoutId(int position, T obj);

    public abstract RecyclerView.ViewHolder getViewHolder(View view, int viewType);

    public abstract void onItemClick(int position);

    /**
     * Returns the live list, not a copy; changes made through it skip the notify calls.
     */
    public List<T> getListItems() {
        return mListItems;
    }

    /**
     * Null while no row is selected.
     */
    public List<T> getSelectedListItems() {
        if (selectedPositions.isEmpty()) {
            return null;
        }
        List<T> selected = new ArrayList<>();
        for (int position : selectedPositions) {
            selected.add(mListItems.get(position));
        }
        return selected;
    }

    public void setItems(List<T> items) {
        // A copy, so later changes to the caller's list do not reach the adapter. The selection is
        // cleared because the old positions would point at new items.
        mListItems = new ArrayList<>(items);
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        // With 20 rows and 10 added, positions 20 to 29 are announced as inserted. Earlier rows
        // and their selection stay as they are.
        int start = mListItems.size();
        mListItems.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void toggleSelection(int position) {
        // remove returns false when the position was not selected, so it is added instead.
        // Rebinding the row updates its activated state.
        if (!selectedPositions.remove(position)) {
            selectedPositions.add(position);
        }
        notifyItemChanged(position);
    }

    public void resetSelectedItem() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type, so getLayoutId must return a layout resource:
        // onCreateViewHolder inflates it directly.
        return getLayoutId(position, mListItems.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder from getViewHolder must implement Binder, because onBindViewHolder casts it
        // to bind the item.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return getViewHolder(view, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((Binder<T>) holder).bind(position, mListItems.get(position));
        holder.itemView.setActivated(selectedPositions.contains(position));
        // The position is read when the row is tapped, not when it was bound, so it follows rows
        // shifted by insertions. It is RecyclerView.NO_POSITION (-1) for a row being removed.
        holder.itemView.setOnClickListener(view -> onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }

    public interface Binder<T> {
        void bind(int position, T data);
    }
}
