/*
 * Stores a count for each single letter in cities_by_letter_count. getLetterCount reads one count,
 * and refreshCounts copies every row from another database's table of the same name into this one.
 * Rows are written through toValues and read back with readLetterCount.
 */
package com.jalmezo.towngamehelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalmezo.towngamehelper.types.LetterEntry;

public final class LetterCountDao extends DatabaseTable {
    public LetterCountDao(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    @Override
    public final String getTableName() {
        return "cities_by_letter_count";
    }

    @Override
    public final String getCreateSql() {
        return "create table cities_by_letter_count(_id integer primary key, letter varchar(1) not null, count_number integer not null );";
    }

    @Override
    public final Object fromCursor(Cursor cursor) {
        return readLetterCount(cursor);
    }

    @Override
    public final ContentValues toValues(Object item) {
        // Leaves _id out, so each inserted row gets a fresh id.
        LetterEntry entry = (LetterEntry)item;

        ContentValues values = new ContentValues();
        values.put("letter", entry.letter.toString());
        values.put("count_number", entry.count);
        return values;
    }

    private static LetterEntry readLetterCount(Cursor cursor) {
        LetterEntry letter = new LetterEntry();
        letter.count = cursor.getInt(cursor.getColumnIndex("count_number"));
        // Keeps only the first character of the stored letter.
        letter.letter = cursor.getString(cursor.getColumnIndex("letter")).charAt(0);
        return letter;
    }

    /**
     * Returns 0 when the letter has no row or the query gives no cursor.
     */
    public final int getLetterCount(Character letter) {
        checkOpen();

        Cursor cursor = getDatabase().rawQuery("select count_number from cities_by_letter_count where letter = ?", new String[]{letter.toString()});

        int letter_count = 0;

        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
            } else {
                letter_count = cursor.getInt(0);
                cursor.close();
            }
        }

        return letter_count;
    }

    /**
     * Reads all rows of this table from the given database through a second DAO and inserts each
     * into this DAO's database. The source cursor is closed after the loop.
     */
    public final void refreshCounts(SQLiteDatabase db) {
        LetterCountDao dao = new LetterCountDao(db, context);
        Cursor cursor = dao.selectEverything();

        checkCursor(cursor);

        while (cursor.moveToNext()) {
            insertItem(readLetterCount(cursor));
        }

        cursor.close();
    }

}
