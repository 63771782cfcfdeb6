/*
 * Base for the cursor-backed list adapters. It holds the list view, context and current language,
 * and it inflates one fixed layout for each new row. bindView highlights the row whose cursor
 * position matches the list's checked item. Subclasses overriding bindView choose whether to call
 * it, and they record the id of the item they bound in boundItemId.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.types.Language;

public abstract class ListCursorAdapter extends CursorAdapter {
    /**
     * Just an alias to better code readability
     */
    protected final ListView listView;
    /**
     * Id of the item most recently bound to a row
     */
    protected int boundItemId;

    protected Language language;
    protected final Context context;
    /**
     * Layout resource chosen by the subclass and inflated for every new row.
     */
    private int layoutId;

    public ListCursorAdapter(final Context context, final ListView view, final Cursor cursor, final int layout,
                             final Language language) {
        super(context, cursor);
        this.listView = view;
        // 0 is considered something incorrect or unused.
        boundItemId = 0;
        this.language = language;
        this.layoutId = layout;
        this.context = context;
    }

    /**
     * Changes only the field, so visible rows show the new language when they are next bound.
     */
    public final void setLanguage(final Language language) {
        this.language = language;
    }

    @Override
    public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the ListView adds the row itself; parent only supplies
        // layout parameters.
        return inflater.inflate(layoutId, parent, false);
    }

    /**
     * Highlights the row of the checked item.
     */
    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        // getCheckedItemPosition returns INVALID_POSITION (-1) when nothing is checked, so no row
        // matches. Both branches set a background, so a reused row loses an old highlight.
        if (cursor.getPosition() == listView.getCheckedItemPosition())
            view.setBackgroundColor(context.getResources().getColor(R.color.color_pressed));
        else
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_clicable));
    }
}
