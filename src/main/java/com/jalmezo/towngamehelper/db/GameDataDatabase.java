package com.jalmezo.towngamehelper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.database.LetterCountDao;
import com.jalmezo.towngamehelper.database.PlayedCityDao;
import com.jalmezo.towngamehelper.types.PlayedCity;
import com.jalmezo.towngamehelper.types.PlayedState;
import com.jalmezo.towngamehelper.types.PlayerType;

import java.util.ArrayList;
import java.util.Date;

/**
 * Wraps "game_data.db3" at schema version 1. It always holds a played-cities DAO, and it holds a
 * letter-count DAO only when built with the one-argument constructor. Most methods catch
 * SQLException, log it and return a fallback value instead of throwing.
 */
public final class GameDataDatabase extends BaseDatabase {

    private SQLiteDatabase database;
    private PlayedCityDao cityTable;
    private LetterCountDao letterCountTable;

    public static String nameForKind(PlayerType kind, Context context) {
        switch (kind) {
            case USER:
                return context.getString(R.string.legacy_user_game_database_name);
            case COMPUTER:
                return context.getString(R.string.legacy_computer_database_name);
            case HELPER:
                return context.getString(R.string.legacy_helper_database_name);
            default:
                return "";
        }
    }

    /**
     * Uses the "game_helper" table. Letter counts are ensured before cities. A failure while
     * opening is logged and thrown again, so no helper with unset DAO fields is handed out.
     */
    public GameDataDatabase(Context context) {
        super(context, "game_data.db3", 1);

        try {
            database = getWritableDatabase();

            String tableName = "game_helper";
            cityTable = new PlayedCityDao(tableName, database, context);
            letterCountTable = new LetterCountDao(database, context);

            letterCountTable.ensureTable();

            cityTable.ensureTable();
        } catch (Exception e) {
            logError(e);
            throw e;
        }
    }


    /**
     * No letter-count DAO is made here. Every letter-count method then does nothing and returns
     * its default.
     */
    public GameDataDatabase(Context context, String tableName) {
        super(context, "game_data.db3", 1);

        try {
            database = getWritableDatabase();

            cityTable = new PlayedCityDao(tableName, database, context);
            letterCountTable = null;

            cityTable.ensureTable();
        } catch (Exception e) {
            logError(e);
            throw e;
        }
    }


    /**
     * These hooks stay empty because tables are created by the DAOs' ensureTable calls in the
     * constructors.
     */
    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i_2) {
    }

    @Override
    public final void onDowngrade(SQLiteDatabase sqLiteDatabase, int i, int i_2) {
    }


    /**
     * True only if at least one row has this geonameid. False when nothing matches or the query
     * fails.
     */
    public final boolean hasGeonameId(int geonameId) {
        boolean retVal = false;

        try {
            PlayedCityDao cityDao = cityTable;

            cityDao.checkOpen();

            Cursor indexFailures = cityDao.getDatabase().rawQuery("select " + "_id" + " " +
                    "from " + cityDao.table + " " + "where geonameid" + "= ?",
                    new String[] {String.valueOf(geonameId)});

            if (indexFailures != null) {
                if (indexFailures.moveToFirst()) {
                    indexFailures.close();
                    retVal = true;
                } else {

                    indexFailures.close();
                }
            }
        } catch (SQLException e) {

            logError(e);
        }

        return retVal;
    }


    /**
     * The city row is inserted before the count update. If the update throws, the inserted city
     * stays.
     */
    public final void addPlayedCity(int cityId, long userId, PlayedState state, Character letter, Date date) {
        try {

            PlayedCityDao cityDao = cityTable;
            PlayedCity playedCity = new PlayedCity();

            playedCity.cityId = cityId;
            playedCity.userId = userId;
            playedCity.playState = state;
            playedCity.mark = letter;
            playedCity.playedDate = date;

            cityDao.insertItem(playedCity);

            // one city less is left for this letter
            if (letterCountTable != null) {
                LetterCountDao letterCountDao = letterCountTable;
                letterCountDao.checkOpen();
                int count = letterCountDao.getLetterCount(letter);

                // A count of zero is not decremented, so the stored count never goes below zero.
                if (count != 0) {
                    --count;

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("count_number", count);

                    letterCountDao.getDatabase().update("cities_by_letter_count", contentValues, "letter = ?",
                            new String[] { letter.toString() });
                }
            }
        } catch (SQLException ex) {

            logError(ex);
        }
    }


    /**
     * Returns null on failure. The caller owns the returned cursor and must close it.
     */
    public final Cursor getCityCursor() throws SQLException {
        Cursor allItems;

        try {
            allItems = cityTable.selectAll();
        } catch (SQLException e) {

            logError(e);
            allItems = null;
        }

        return allItems;
    }


    /**
     * Deletes rows only; the tables remain.
     */
    public final void flush() {
        try {
            cityTable.deleteAll();

            if (letterCountTable != null) {
                letterCountTable.deleteAll();
            }
        } catch (SQLException e) {

            logError(e);
        }
    }


    /**
     * Never null: on error this returns an empty list.
     */
    public final ArrayList<PlayedCity> getPlayedCities() {
        ArrayList<PlayedCity> retVal;

        try {

            retVal = cityTable.getAllCities();
        } catch (SQLException e) {

            logError(e);

            retVal = new ArrayList<PlayedCity>();
        }

        return retVal;
    }


    /**
     * Null on error. The array length equals the row count. If the cursor has no geonameid column,
     * the array keeps that length but stays all zeros.
     */
    public final int[] getGeonameIds() {
        int[] retVal = null;

        try {
            PlayedCityDao cityDao = cityTable;

            Cursor cursor = cityDao.selectAll();
            cityDao.checkCursor(cursor);

            retVal = new int[cursor.getCount()];

            int idx = 0;

            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex("geonameid");
                if (index != -1) {
                    int columnIndex = cursor.getColumnIndex("geonameid");
                    retVal[idx] = cursor.getInt(columnIndex);
                    ++idx;
                }
            }

            cursor.close();
        } catch (SQLException e) {
            logError(e);
            retVal = null;
        }

        return retVal;
    }


    /**
     * The newest city is the row with the highest _id. Returns null when the table is empty or the
     * query fails.
     */
    public final PlayedCity getLatestCity() {
        PlayedCity retVal = null;

        try {
            PlayedCityDao cityDao = cityTable;

            cityDao.checkOpen();

            String query = "select * from " + cityDao.getTableName() + " " +
                    "where _id = (select max(_id) from " + cityDao.getTableName() + ") ";

            Cursor rawQuery = cityDao.getDatabase().rawQuery(query, null);
            cityDao.checkCursor(rawQuery);

            if (rawQuery.moveToFirst() && rawQuery.getCount() == 1) {
                retVal = cityDao.readPlayedCity(rawQuery);
                rawQuery.close();
            } else {
                rawQuery.close();
            }
        } catch (SQLException e) {
            logError(e);
        }

        return retVal;
    }


    /**
     * Returns 0 on error, which looks the same as a letter with no played cities.
     */
    public final int countCitiesByLetter(Character letter) throws SQLException {
        int retVal = 0;

        try {

            {
                PlayedCityDao cityDao = cityTable;
                retVal = cityDao.queryCount("select count(*) " + "from " + cityDao.table + " " +
                                "where letter" +
                                "= ?",
                        new String[] {letter.toString()});
            }
        } catch (SQLException e) {

            logError(e);
        }

        return retVal;
    }


    /**
     * Closes the shared handle, then detaches it from both DAOs before the helper closes.
     */
    @Override
    public final synchronized void close() {
        if (database != null) {
            database.close();
        }
        cityTable.database = null;

        if (letterCountTable != null) {
            letterCountTable.database = null;
        }

        super.close();
    }


    /**
     * False when rows exist, when there is no letter-count table, or when the query fails. So true
     * only ever means confirmed empty.
     */
    public final boolean isLetterCountsEmpty() {
        boolean retVal = false;

        try {
            if (letterCountTable != null) {
                LetterCountDao letterCountDao = letterCountTable;

                retVal = letterCountDao.queryCount("SELECT COUNT(*) FROM " + letterCountDao.getTableName(), (String[]) null) == 0;
            }
        } catch (SQLException e) {

            logError(e);
        }

        return retVal;
    }


    /**
     * Replaces all counts, pairing letters[i] with count[i]. Extra entries in the longer array are
     * ignored; for example, 3 letters and 2 counts insert 2 rows.
     */
    public final void setLetterCounts(Character[] letters, int[] count) {
        try {
            if (letterCountTable != null) {
                LetterCountDao letterCountDao = letterCountTable;
                letterCountDao.deleteAll();

                // One ContentValues is reused, which works because both keys are overwritten
                // before each insert.
                ContentValues contentValues = new ContentValues();

                int i = 0;

                while (i < letters.length && i < count.length) {
                    contentValues.put("letter", letters[i].toString());
                    contentValues.put("count_number", count[i]);

                    letterCountDao.getDatabase().insert("cities_by_letter_count", null, contentValues);
                    ++i;
                }
            }
        } catch (SQLException e) {

            logError(e);
        }
    }


    /**
     * Returns 0 when there is no letter-count table or the lookup fails.
     */
    public final int getLetterCount(Character letter) {
        int letterCount = 0;
        try {
            if (letterCountTable != null) {
                letterCount = letterCountTable.getLetterCount(letter);
            }
        } catch (SQLException e) {

            logError(e);
        }
        return letterCount;
    }


    /**
     * Works on the passed database, not on this helper's own handle.
     */
    public final void rebuildLetterCounts(SQLiteDatabase database) {
        try {
            if (letterCountTable != null) {
                letterCountTable.refreshCounts(database);
            }
        } catch (SQLException e) {

            logError(e);
        }
    }
}
