/*
 * Stores player scores as RankedName rows in one table per difficulty, so each Difficulty value
 * gets its own table of user_name and score columns. toValues writes a RankedName's name and rank,
 * fromCursor reads the row the cursor is on back into one, and getTopResults returns up to the ten
 * highest scores through the inherited queryList.
 */
package com.jalmezo.towngamehelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalmezo.towngamehelper.types.Difficulty;
import com.jalmezo.towngamehelper.types.RankedName;

import java.util.List;

public final class ResultsTable extends DatabaseTable
{

    private final Difficulty difficulty;

    @Override
    public Object fromCursor(Cursor cursor)
    {
        checkCursor(cursor);
        return new RankedName( cursor.getString(cursor.getColumnIndex("user_name")), cursor.getInt(cursor.getColumnIndex("score")));
    }

    public ResultsTable(Difficulty difficulty, SQLiteDatabase database, Context context)
    {
        super(database, context);
        this.difficulty = difficulty;
    }

    @Override
    public String getTableName()
    {
        return "all_results_" + difficulty.toString();
    }

    @Override
    public String getCreateSql()
    {
        return String.format("create table %1$s (_id integer primary key, user_name varchar(1000), score integer )", getTableName());
    }

    @Override
    public ContentValues toValues(Object object)
    {
        RankedName item = (RankedName) object;
        ContentValues cv = new ContentValues();
        cv.put("user_name", item.name);
        cv.put("score", item.rank);
        return cv;
    }

    public List<RankedName> getTopResults()
    {
        // queryList appends this clause to its query. Descending order with limit 10 keeps the ten
        // highest scores, or fewer when the table holds fewer rows.
        return queryList(" order by score desc limit 10");
    }
}
