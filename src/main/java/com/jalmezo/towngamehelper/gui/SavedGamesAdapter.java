/*
 * Shows each GameRecord's title and played date in a row and reuses convertView when the list
 * offers one. It highlights the row at the list's checked position. It keeps its own reference to
 * the constructor's array and indexes it directly by position in getView.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.types.GameRecord;

/**
 * List adapter for saved games.
 *
 * @see ArrayAdapter
 */
public final class SavedGamesAdapter extends ArrayAdapter<GameRecord> {

    private final GameRecord[] games;
    private final Context context;

    public SavedGamesAdapter(final Context context, final GameRecord[] items) {
        super(context, R.layout.item_row_in_list_saved_games, items);
        // The same array given to ArrayAdapter, so getView and the base adapter index the same
        // items.
        this.games = items;
        this.context = context;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // get our custom layout
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_row_in_list_saved_games, parent, false);
        }

        final TextView titleView = (TextView) rowView.findViewById(R.id.textViewTitle);
        final TextView dateView = (TextView) rowView.findViewById(R.id.textViewDate);
        titleView.setText(games[position].title);
        // Formatted in the device's locale.
        dateView.setText(games[position].playedDate.toLocaleString());

        // Casts parent to ListView, so the adapter must be attached to one. Both branches set a
        // background, so a reused row never keeps an old highlight.
        if (position == ((ListView) parent).getCheckedItemPosition())
            rowView.setBackgroundColor(context.getResources().getColor(R.color.color_pressed));
        else
            rowView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_clicable));

        return rowView;
    }
}
