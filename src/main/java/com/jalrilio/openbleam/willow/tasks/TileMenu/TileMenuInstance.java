/*
 * Builds the Tile Menu screen in the constructor. Each entry becomes a Button, added in list order
 * to a GridLayout whose column count comes from the bindings. Each tile's listener captures its
 * own entry, so a click records that entry's id.
 */
package com.jalrilio.openbleam.willow.tasks.TileMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import com.jalrilio.openbleam.willow.R;
import com.jalrilio.openbleam.willow.WillowEngine;
import com.jalrilio.openbleam.willow.tasks.SimpleMenu.MenuEntry;
import com.jalrilio.openbleam.willow.tasks.TaskInstance;

/**
 * Like a Simple Menu, with the entries as tiles of a grid: a click stores the entry's id as
 * "clickedId", then goes on.
 */
public class TileMenuInstance extends TaskInstance<TileMenuConfiguration> {
    private final View view;

    public TileMenuInstance(final WillowEngine engine, final Context context, final TileMenuConfiguration configuration) {
        super(engine, context, configuration);
        final TileMenuBindings bindings = configuration.getBindings();
        view = LayoutInflater.from(context).inflate(R.layout.task_tile_menu, null);
        ((TextView) view.findViewById(R.id.ttm_txt_title)).setText(engine.evaluateAsHtml(bindings.getTitle()));
        final GridLayout grid = view.findViewById(R.id.ttm_grid);
        // An unset value gives 2 and "3" gives three tiles per row. Non-numeric text throws
        // NumberFormatException while the screen is built.
        grid.setColumnCount(bindings.getColumns() != null ? Integer.parseInt(bindings.getColumns()) : 2);
        // Entries must be non-null. With 5 entries and 2 columns, the rows hold 2, 2 and 1 tiles.
        for (final MenuEntry entry : bindings.getEntries()) {
            final Button tile = new Button(context);
            tile.setText(engine.evaluateAsHtml(entry.getText()));
            tile.setOnClickListener(v -> {
                engine.addToContext("clickedId", entry.getId());
                engine.next();
            });
            // An UNDEFINED start lets the grid place tiles in order, and weight 1 on the row and
            // column specs shares spare space evenly.
            final GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            // A zero width leaves each tile's width to the column weight alone, so the tiles in a
            // row come out equal.
            params.width = 0;
            grid.addView(tile, params);
        }
    }

    @Override
    public View getAndroidView() {
        return view;
    }
}
