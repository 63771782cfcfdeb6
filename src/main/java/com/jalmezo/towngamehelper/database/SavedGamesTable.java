/*
 * Persists GameRecord objects as rows of saved_games and offers lookups by id and by play mode.
 * toValues flattens a record into columns: the filter through serialize, the date as epoch
 * milliseconds, and enums and the player id list as text. readGame reverses each mapping, so the
 * two must change together. Games are numbered per mode: createGame takes the number of the game
 * found for that mode, adds one, inserts the new record and reads it back.
 */
package com.jalmezo.towngamehelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.db.DatabaseUtils;
import com.jalmezo.towngamehelper.types.CityFilter;
import com.jalmezo.towngamehelper.types.Difficulty;
import com.jalmezo.towngamehelper.types.GameRecord;
import com.jalmezo.towngamehelper.types.PlayerType;

import java.util.Date;

public final class SavedGamesTable extends DatabaseTable
{

    @Override
    public Object fromCursor(Cursor cursor)
    {
        return SavedGamesTable.readGame(cursor, context);
    }

    public SavedGamesTable(SQLiteDatabase database, Context context)
    {
        super(database, context);
    }

    @Override
    public String getTableName()
    {
        return "saved_games";
    }

    @Override
    public String getCreateSql()
    {
        return "create table "+getTableName()+"( _id integer primary key, "
                + "game_number integer, table_name varchar(100), title varchar(100), "
                + "filter varchar(100), date integer, help_hit_counts varchar(40) , "
                + "is_game_over integer, users_in_game varchar(100), game_mode varchar(50), game_time integer, "
                + "game_difficulty varchar(50) " + ");";
    }


    /**
     * Reads the row the cursor is on after validateCursor has checked it. game_mode and
     * game_difficulty go through Enum.valueOf, which throws IllegalArgumentException unless the
     * stored text names a constant of that enum.
     */
    private static GameRecord readGame(Cursor cursor, Context context)
    {
        validateCursor(cursor, context);
        GameRecord result = new GameRecord();
        result.id = cursor.getInt(cursor.getColumnIndex("_id"));
        result.gameNumber = cursor.getInt(cursor                .getColumnIndex("game_number"));
        result.tableName = cursor.getString(cursor
                .getColumnIndex("table_name"));
        result.title = cursor.getString(cursor                .getColumnIndex("title"));
        result.filter = CityFilter.parse(cursor.getString(cursor
                .getColumnIndex("filter")));
        // toValues stores this column as epoch milliseconds through getTime.
        result.playedDate = new Date(cursor.getLong(cursor
                .getColumnIndex("date")));
        result.helpHitCounts = cursor.getString(cursor
                .getColumnIndex("help_hit_counts"));
        // Any non-zero value counts as finished. toValues puts a boolean here, which SQLite keeps
        // as 1 or 0.
        result.finished = cursor.getInt(cursor
                .getColumnIndex("is_game_over")) != 0;
        String usersInGameString = cursor.getString(cursor
                .getColumnIndex("users_in_game"));
        // A null or empty users_in_game leaves playerIds null. Otherwise parseList splits the
        // stored text and each item becomes an Integer; Integer.valueOf throws
        // NumberFormatException on a non-numeric item.
        result.playerIds = !TextUtils.isEmpty(usersInGameString) ? DatabaseUtils
                .parseList(usersInGameString,
                        new DatabaseUtils.StringParser() {
                            @Override
                            public Object parse(String item)
                            {
                                return Integer.valueOf(item);
                            }
                        }) : null;
        result.type = PlayerType.valueOf(cursor.getString(cursor
                .getColumnIndex("game_mode")));
        result.gameTime = cursor.getInt(cursor.getColumnIndex("game_time"));
        result.difficulty = Difficulty.valueOf(cursor.getString(cursor
                .getColumnIndex("game_difficulty")));
        return result;
    }

    /**
     * Returns the saved games of the given mode, or null when there are none or a SQLException is
     * caught, whose stack trace is printed. A count query runs first to size the array, and then
     * the select fills it row by row.
     */
    public GameRecord[] getGamesByMode(PlayerType mode)
    {
        try
        {
            checkOpen();
            int count = queryCount("select count(*) from "
                            + getTableName()
                            + " where game_mode = ? ORDER BY game_number",
                    new String[] { mode.toString() });
            if (count == 0)
            {
                return null;
            }
            checkOpen();
            Cursor cursor = getDatabase().rawQuery(
                    "select * from " + getTableName()
                            + " where game_mode = ?",
                    new String[] { mode.toString() });
            checkCursor(cursor);
            GameRecord[] page = new GameRecord[count];
            int i = 0;
            while (cursor.moveToNext())
            {
                page[i] = readGame(cursor, this.context);
                i++;
            }
            cursor.close();
            return page;
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Binds the id as a string argument. An id with no matching row deletes nothing.
     */
    public void deleteById(int id)
    {
        getDatabase().execSQL(
                "delete from " + getTableName() + " where _id = ?",
                new String[] { String.valueOf(id) });
    }

    /**
     * Reads the row queryMaxBy picks on _id for this mode. Returns null unless the cursor holds
     * exactly one row.
     */
    public GameRecord getSingleGameByMode(PlayerType mode)
    {
        // The condition is built as literal SQL text with the mode's toString in single quotes,
        // and queryMaxBy receives it along with the _id column.
        Cursor cursor = queryMaxBy(
                "_id",
                "game_mode = '" + mode
                        .toString() + "' ");
        checkCursor(cursor);
        if ((cursor.moveToFirst()) && (cursor.getCount() == 1))
        {
            GameRecord gameRecord = readGame(cursor, this.context);
            cursor.close();
            return gameRecord;
        }
        else
        {
            cursor.close();
            return null;
        }
    }

    /**
     * Gives 0 when no game of this mode is found, so the first game created for a mode gets number
     * 1.
     */
    public int getGameNumberByMode(PlayerType mode)
    {
        GameRecord gameRecord = getSingleGameByMode(mode);
        if (gameRecord == null)
        {
            return 0;
        }
        else
        {
            return gameRecord.gameNumber;
        }
    }

    public GameRecord createGame(CityFilter filter, Date currentDate, PlayerType mode, int timeLimit, Difficulty difficulty)
    {
        // Example: if the game found for the mode has gameNumber 3, the new game gets 4, and its
        // table name comes from PlayedCityDao.gameTableName(mode, 4).
        int newNumber = getGameNumberByMode(mode) + 1;
        String tableName = PlayedCityDao.gameTableName(mode, newNumber);
        // The new record gets the default title string resource. toValues does not write _id, so
        // the database assigns it on insert.
        this.insertItem(new GameRecord(newNumber, mode, tableName, context.getString(R.string.last_played_game_default_title), filter, currentDate, timeLimit, difficulty));
        // Reads the record back so the returned GameRecord carries the database _id. The result is
        // null if that lookup does not find exactly one row.
        return getSingleGameByMode(mode);
    }

    /**
     * Looks up one game by primary key, with the id bound as a query argument. It returns null
     * when no row matches.
     */
    public GameRecord getGameById(int id)
    {
        Cursor cursor = getDatabase().rawQuery(
                "select * from " + getTableName()
                        + " where _id = ?",
                new String[] { String.valueOf(id) });
        checkCursor(cursor);
        if ((cursor.moveToFirst()) && (cursor.getCount() == 1))
        {
            GameRecord gameRecord = readGame(cursor, this.context);
            cursor.close();
            return gameRecord;
        }
        else
        {
            cursor.close();
            return null;
        }
    }

    /**
     * Leaves _id out, so inserts get a new primary key. filter.serialize pairs with
     * CityFilter.parse in readGame, and playerIds.toString must produce text that
     * DatabaseUtils.parseList can split back into integers.
     */
    @Override
    public ContentValues toValues(Object item)
    {
        GameRecord gameRecord = (GameRecord) item;
        ContentValues cv = new ContentValues();
        cv.put("game_number", gameRecord.gameNumber);
        cv.put("table_name", gameRecord.tableName);
        cv.put("title", gameRecord.title);
        cv.put("filter", gameRecord.filter.serialize());
        cv.put("date", gameRecord.playedDate.getTime());
        cv.put("help_hit_counts", gameRecord.helpHitCounts);
        cv.put("is_game_over", gameRecord.finished);
        cv.put("users_in_game", gameRecord.playerIds.toString());
        cv.put("game_mode", gameRecord.type.toString());
        cv.put("game_time", gameRecord.gameTime);
        cv.put("game_difficulty", gameRecord.difficulty.toString());
        return cv;
    }
}
