/*
 * Binds cursor rows whose first column is a city number, looking up each city's display name and
 * capital flag in CityDatabase. Background highlighting comes from ListCursorAdapter.bindView.
 * Taps on the row and on the info icon both go to a ShowAllItemClickListener, so the context must
 * be an ActivityShowAll.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.db.CityDatabase;
import com.jalmezo.towngamehelper.types.CityRow;
import com.jalmezo.towngamehelper.types.Language;

public final class CityCursorAdapter extends ListCursorAdapter {

    private CityDatabase cityStore;

    public CityCursorAdapter(final Context context, final ListView listView, final Language language,
                             final CityDatabase cityStore) {
        super(context, listView, null, R.layout.item_row_in_list_items, language);
        this.cityStore = cityStore;
    }

    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {
        // With no city store nothing is bound, not even the highlight, so a reused view keeps what
        // it showed before.
        if (cityStore == null) return;

        super.bindView(view, context, cursor);

        final int cityNumber = cursor.getInt(0);
        // A city number of 0 stops after the highlight, which leaves the name, capital mark and
        // listeners as the reused view had them.
        if (cityNumber == 0)
            return;

        CityRow city = cityStore.getCityDetails(cityNumber);
        boundItemId = city.cityId;
        final TextView nameView = (TextView) view.findViewById(R.id.itemName);
        nameView.setText(city.getDisplayName());

        ImageView capitalMark = (ImageView) view.findViewById(R.id.imageCapital);
        if (city.isCapital)
            capitalMark.setVisibility(View.VISIBLE);
        else
            capitalMark.setVisibility(View.GONE);

        final ImageView infoButton = (ImageView) view.findViewById(R.id.infoImageButton);
        // The cursor position, which is the row's index in the list, is passed along with the item
        // id to both listeners.
        final int idForLocation = cursor.getPosition();
        infoButton.setOnClickListener(new ShowAllItemClickListener((ActivityShowAll) context, boundItemId,
                listView, idForLocation));
        view.setOnClickListener(new ShowAllItemClickListener((ActivityShowAll) context, boundItemId,
                listView, idForLocation));
    }
}
