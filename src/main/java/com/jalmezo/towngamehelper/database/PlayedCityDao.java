package com.jalmezo.towngamehelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalmezo.towngamehelper.types.PlayedCity;
import com.jalmezo.towngamehelper.types.PlayedState;
import com.jalmezo.towngamehelper.types.PlayerType;

import java.util.ArrayList;
import java.util.Date;

/**
 * One table per player type and game number. The name comes from gameTableName.
 */
public final class PlayedCityDao extends DatabaseTable {
    public PlayedCityDao(String tablename, SQLiteDatabase db, Context ctx) {
        super(db, ctx);
        table = tablename;
    }

    public final String table;

    /**
     * For example, game 3 gives "game_cities_<who>_3", where <who> is who.toString().
     */
    public static String gameTableName(PlayerType who, int game) {
        return "game_cities_" + who.toString() + "_" + String.valueOf(game);
    }

    @Override
    public final String getTableName() {
        return table;
    }

    @Override
    public final String getCreateSql() {
        // The table name is inserted into the SQL text, not bound as an argument.
        return String.format("create table %1$s (_id integer primary key, geonameid integer not null, letter varchar(1) not null, date integer, user_action varchar(50) not null, user integer not null );", table);
    }

    @Override
    public final Object fromCursor(Cursor cursor) {
        return readPlayedCity(cursor);
    }

    @Override
    public final ContentValues toValues(Object item) {
        PlayedCity city = (PlayedCity)item;

        ContentValues values = new ContentValues();
        // Column names differ from field names: geonameid holds cityId and user holds
        // userId. readCity reads them back with the same mapping.
        values.put("geonameid", city.cityId);
        values.put("letter", city.mark.toString());
        // The date is stored as epoch milliseconds.
        values.put("date", city.playedDate.getTime());
        values.put("user_action", city.playState.toString());
        values.put("user", Long.valueOf(city.userId));
        return values;
    }

    public final PlayedCity readPlayedCity(Cursor cursor) {
        return readCity(cursor, context);
    }

    public final ArrayList<PlayedCity> getAllCities() throws SQLException {
        Cursor cursor = selectAll();
        checkCursor(cursor);

        ArrayList<PlayedCity> list = new ArrayList<PlayedCity>();

        while (cursor.moveToNext()) {
            list.add(readCity(cursor, context));
        }

        cursor.close();

        return list;
    }

    public static PlayedCity readCity(Cursor cursor, Context context) throws SQLException {
        validateCursor(cursor, context);

        PlayedCity city = new PlayedCity();
        // toValues never writes _id, so turnNumber is the row id SQLite assigns on insert.
        city.turnNumber = cursor.getInt(cursor.getColumnIndex("_id"));
        city.cityId = cursor.getInt(cursor.getColumnIndex("geonameid"));
        // valueOf throws IllegalArgumentException for unknown text. Stored values round-trip only
        // while PlayedState.toString returns the constant name.
        city.playState = PlayedState.valueOf(cursor.getString(cursor.getColumnIndex("user_action")));
        city.mark = cursor.getString(cursor.getColumnIndex("letter")).charAt(0);
        city.playedDate = new Date(cursor.getLong(cursor.getColumnIndex("date")));
        // userId is written as a long but read back as an int.
        city.userId = cursor.getInt(cursor.getColumnIndex("user"));
        return city;
    }
}
