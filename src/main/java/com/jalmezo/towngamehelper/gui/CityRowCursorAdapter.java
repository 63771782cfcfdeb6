/*
 * Builds a Country object from whichever columns the current cursor row has, reading each field
 * only when its column exists. It then shows the name in the adapter's language and decodes the
 * stored flag image into the row. Both validateCursor calls receive the cursor before any column
 * is read. Taps on the row or the info icon go to a ShowAllInfoClickListener, so the context must
 * be an ActivityShowAll.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.database.CountryDao;
import com.jalmezo.towngamehelper.database.NamedItemTable;
import com.jalmezo.towngamehelper.types.Country;
import com.jalmezo.towngamehelper.types.Language;

public final class CityRowCursorAdapter extends ListCursorAdapter {

    public CityRowCursorAdapter(final Context context, final ListView listView, final Language language) {
        super(context, listView, null, R.layout.item_row_in_list_items, language);
    }

    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {
        // Runs first so the checked-row highlight is applied before the fields are filled.
        super.bindView(view, context, cursor);

        CountryDao.validateCursor(cursor, context);

        // A field whose column is absent keeps whatever value a new Country starts with.
        Country city = new Country();

        NamedItemTable.validateCursor(cursor, context);

        // Only columns present in the cursor are read
        if (cursor.getColumnIndex("_id") != -1)
            city.id = cursor.getInt(cursor.getColumnIndex("_id"));

        // getColumnIndex returns -1 for a missing column, and each present column is looked up
        // twice: once to test for it and once to read it.
        if (cursor.getColumnIndex("latitude") != -1)
            city.latitude = cursor.getFloat(cursor.getColumnIndex("latitude"));

        if (cursor.getColumnIndex("longitude") != -1)
            city.longitude = cursor.getFloat(cursor.getColumnIndex("longitude"));

        // Population is read with getLong, unlike the int and float reads around it.
        if (cursor.getColumnIndex("population") != -1)
            city.population = cursor.getLong(cursor.getColumnIndex("population"));

        // Each language has its own "<code>_name" column, for example "de_name" for GERMAN. The
        // value comes through NamedItemTable.readName, not a direct cursor read, and all eleven
        // languages follow the same pattern.
        if (cursor.getColumnIndex("en_name") != -1)
            city.setName(Language.ENGLISH, NamedItemTable.readName(cursor, Language.ENGLISH, context));
        if (cursor.getColumnIndex("ru_name") != -1)
            city.setName(Language.RUSSIAN, NamedItemTable.readName(cursor, Language.RUSSIAN, context));
        if (cursor.getColumnIndex("nl_name") != -1)
            city.setName(Language.DUTCH, NamedItemTable.readName(cursor, Language.DUTCH, context));
        if (cursor.getColumnIndex("de_name") != -1)
            city.setName(Language.GERMAN, NamedItemTable.readName(cursor, Language.GERMAN, context));
        if (cursor.getColumnIndex("fr_name") != -1)
            city.setName(Language.FRENCH, NamedItemTable.readName(cursor, Language.FRENCH, context));
        if (cursor.getColumnIndex("sv_name") != -1)
            city.setName(Language.SWEDISH, NamedItemTable.readName(cursor, Language.SWEDISH, context));
        if (cursor.getColumnIndex("it_name") != -1)
            city.setName(Language.ITALIAN, NamedItemTable.readName(cursor, Language.ITALIAN, context));
        if (cursor.getColumnIndex("es_name") != -1)
            city.setName(Language.SPANISH, NamedItemTable.readName(cursor, Language.SPANISH, context));
        if (cursor.getColumnIndex("pl_name") != -1)
            city.setName(Language.POLISH, NamedItemTable.readName(cursor, Language.POLISH, context));
        if (cursor.getColumnIndex("vi_name") != -1)
            city.setName(Language.VIETNAMESE, NamedItemTable.readName(cursor, Language.VIETNAMESE, context));
        if (cursor.getColumnIndex("pt_name") != -1)
            city.setName(Language.PORTUGUESE, NamedItemTable.readName(cursor, Language.PORTUGUESE, context));

        // The wiki columns follow the same "<code>_wiki" pattern and go through
        // NamedItemTable.readWiki.
        if (cursor.getColumnIndex("en_wiki") != -1)
            city.setWiki(Language.ENGLISH, NamedItemTable.readWiki(cursor, Language.ENGLISH, context));
        if (cursor.getColumnIndex("ru_wiki") != -1)
            city.setWiki(Language.RUSSIAN, NamedItemTable.readWiki(cursor, Language.RUSSIAN, context));
        if (cursor.getColumnIndex("nl_wiki") != -1)
            city.setWiki(Language.DUTCH, NamedItemTable.readWiki(cursor, Language.DUTCH, context));
        if (cursor.getColumnIndex("de_wiki") != -1)
            city.setWiki(Language.GERMAN, NamedItemTable.readWiki(cursor, Language.GERMAN, context));
        if (cursor.getColumnIndex("fr_wiki") != -1)
            city.setWiki(Language.FRENCH, NamedItemTable.readWiki(cursor, Language.FRENCH, context));
        if (cursor.getColumnIndex("sv_wiki") != -1)
            city.setWiki(Language.SWEDISH, NamedItemTable.readWiki(cursor, Language.SWEDISH, context));
        if (cursor.getColumnIndex("it_wiki") != -1)
            city.setWiki(Language.ITALIAN, NamedItemTable.readWiki(cursor, Language.ITALIAN, context));
        if (cursor.getColumnIndex("es_wiki") != -1)
            city.setWiki(Language.SPANISH, NamedItemTable.readWiki(cursor, Language.SPANISH, context));
        if (cursor.getColumnIndex("pl_wiki") != -1)
            city.setWiki(Language.POLISH, NamedItemTable.readWiki(cursor, Language.POLISH, context));
        if (cursor.getColumnIndex("vi_wiki") != -1)
            city.setWiki(Language.VIETNAMESE, NamedItemTable.readWiki(cursor, Language.VIETNAMESE, context));
        if (cursor.getColumnIndex("pt_wiki") != -1)
            city.setWiki(Language.PORTUGUESE, NamedItemTable.readWiki(cursor, Language.PORTUGUESE, context));

        // The ISO codes and capital name are read as strings, while capital_id is read as an int.
        if (cursor.getColumnIndex("ISO") != -1)
            city.iso = cursor.getString(cursor.getColumnIndex("ISO"));
        if (cursor.getColumnIndex("ISO3") != -1)
            city.iso3 = cursor.getString(cursor.getColumnIndex("ISO3"));
        if (cursor.getColumnIndex("capital") != -1)
            city.capital = cursor.getString(cursor.getColumnIndex("capital"));
        if (cursor.getColumnIndex("capital_id") != -1)
            city.capitalId = cursor.getInt(cursor.getColumnIndex("capital_id"));

        if (cursor.getColumnIndex("area") != -1)
            city.area = cursor.getInt(cursor.getColumnIndex("area"));

        if (cursor.getColumnIndex("continent") != -1)
            city.continent = cursor.getString(cursor.getColumnIndex("continent"));
        if (cursor.getColumnIndex("Currency_Code") != -1)
            city.currencyCode = cursor.getString(cursor.getColumnIndex("Currency_Code"));
        if (cursor.getColumnIndex("Currency_Name") != -1)
            city.currencyName = cursor.getString(cursor.getColumnIndex("Currency_Name"));
        if (cursor.getColumnIndex("phone") != -1)
            city.phone = cursor.getString(cursor.getColumnIndex("phone"));
        // Holds raw image bytes, which are decoded into a bitmap further down.
        if (cursor.getColumnIndex("flag") != -1)
            city.flag = cursor.getBlob(cursor.getColumnIndex("flag"));

        if (cursor.getColumnIndex("region") != -1)
            city.region = cursor.getInt(cursor.getColumnIndex("region"));

        // Stays 0 when the row has no "_id" column, the value the base class treats as unused.
        boundItemId = city.id;
        final TextView nameView = (TextView) view.findViewById(R.id.itemName);
        // The text follows the adapter's current language, so a setLanguage call shows up when
        // rows are bound again.
        nameView.setText(city.getText(language));

        if (city.flag != null) {
            ImageView capitalMark = (ImageView) view.findViewById(R.id.imageCapital);
            final byte[] bytes = city.flag;
            // BitmapFactory returns null for bytes it cannot decode, which leaves the image view
            // blank while still visible.
            capitalMark.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            capitalMark.setVisibility(View.VISIBLE);
        } else {
            // A recycled row may still show the flag of the record it showed before.
            view.findViewById(R.id.imageCapital).setVisibility(View.GONE);
        }

        final ImageView infoImageButton = (ImageView) view.findViewById(R.id.infoImageButton);

        // Captured in a final local so each row's listeners keep their own position, not the
        // cursor's later position.
        final int idForThisRecord = cursor.getPosition();
        infoImageButton.setOnClickListener(new ShowAllInfoClickListener((ActivityShowAll) context, boundItemId,
                listView, idForThisRecord));
        view.setOnClickListener(new ShowAllInfoClickListener((ActivityShowAll) context, boundItemId,
                listView, idForThisRecord));
    }
}
