/*
 * Looks up cities in the language chosen by a Language value: each query uses that language's name
 * and sort columns plus the where clause from an SqlFilter. searchCities normalizes typed text
 * with formatName and counts LIKE matches. When nothing matches, it tries wildcard variants and
 * keeps the best one, then loads the rows and fetches each country name through CountryDao.
 * queryCityIds returns a cursor of ids for a name prefix or for every city. getCity and
 * getCityInfo load a single city by id, and nextId reads the highest sort value. Query methods
 * call checkOpen before touching the database.
 */
package com.jalmezo.towngamehelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.db.FastCursor.FastCursorFactory;
import com.jalmezo.towngamehelper.types.CityRow;
import com.jalmezo.towngamehelper.types.FlaggedText;
import com.jalmezo.towngamehelper.types.Language;

public final class CityDao extends NamedItemTable {
    public CityDao(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    @Override
    public final String getTableName() {
        return "cities";
    }

    @Override
    public final String getCreateSql() {
        // Each language code has its own name, wiki and sort column; Language.columns picks which
        // one a query uses.
        return "create table cities(_id integer primary key, latitude float,longitude float,population bigint,is_capital bool,country_id integer,en_name varchar(50),ru_name varchar(50),nl_name varchar(50),de_name varchar(50),fr_name varchar(50),sv_name varchar(50),it_name varchar(50),es_name varchar(50),pl_name varchar(50),vi_name varchar(50),pt_name varchar(50),en_wiki varchar(200),ru_wiki varchar(200),nl_wiki varchar(200),de_wiki varchar(200),fr_wiki varchar(200),sv_wiki varchar(200),it_wiki varchar(200),es_wiki varchar(200),pl_wiki varchar(200),vi_wiki varchar(200),pt_wiki varchar(200),en_sort integer,ru_sort integer,nl_sort integer,de_sort integer,fr_sort integer,sv_sort integer,it_sort integer,es_sort integer,pl_sort integer,vi_sort integer,pt_sort integer)";
    }

    @Override
    public final Object fromCursor(Cursor cursor) {
        // Always reads with Language.getDefault(); getCity lets the caller choose the language.
        return readCity(cursor, Language.getDefault(), context);
    }

    @Override
    public final ContentValues toValues(Object item) {
        return null;
    }

    /**
     * Builds a fragment to append after another condition, for example {3, 7} gives "  and  (_id
     * not in (3, 7) ) ". A null or empty array gives an empty string, so nothing is excluded.
     */
    public static String excludeIdsClause(int[] ids) {
        String ids_clause = "";

        if (ids != null && ids.length != 0) {
            StringBuilder string = new StringBuilder();
            string.append("  and  (_id not in (");

            for (int i = 0; i < ids.length; i++) {
                string.append(String.valueOf(ids[i]));
                if (i + 1 < ids.length) {
                    string.append(", ");
                }
            }

            string.append(") ) ");
            ids_clause = string.toString();
        }

        return ids_clause;
    }

    /**
     * %1$s is filled with the language's name column and used for both tables. Cities whose name
     * is empty in that language never match, and the country name comes from the join on
     * country_id.
     */
    private static String cityByIdSql = " select cities._id as _id, cities.%1$s as city_name, countries.%1$s as country_name, cities.is_capital as city_is_capital " +
            " from cities , countries" +
            " where cities.%1$s != \"\" " +
            " and cities.country_id = countries._id and cities._id = ?";

    /**
     * Returns 0 without querying when name is empty. Otherwise it counts rows whose name matches
     * the LIKE pattern and pass whereClause, so any _ or % in name acts as a wildcard.
     */
    private int countMatches(String name, Language language, SqlFilter filter) throws SQLException {
        int city_count = 0;
        checkOpen();

        if (!TextUtils.isEmpty(name)) {
            String clause = " " + language.columns.nameColumn + " LIKE ?  and " + whereClause(language, filter);
            String[] args = new String[1];
            args[0] = name;

            city_count = queryCount("select count(*) from cities  where " + clause, args);
        }

        return city_count;
    }

    /**
     * Returns an empty array for empty input, for no match after every fallback, or on
     * SQLException. Otherwise it returns one CityRow per match, ordered by the language's sort
     * column.
     */
    public final CityRow[] searchCities(String prefix, Language language, SqlFilter filter) {
        CityRow[] result = null;
        Cursor cursor = null;

        if (TextUtils.isEmpty(prefix)) {
            result = new CityRow[0];
        } else {
            try {
                // The extra trim removes spaces that formatName can leave when a space sits next
                // to a hyphen.
                String name = formatName(prefix).trim();

                int city_count = countMatches(name, language, filter);

                if (city_count == 0) {
                    // No direct match: try wildcard variants of the name and keep the best one
                    if (name.contains("_"))
                        name = name.replace("_", "");

                    // A user-typed _ (stripped just above) or % would act as a LIKE wildcard, so
                    // both are removed before variants are built.
                    if (name.contains("%"))
                        name = name.replace("%", "");

                    // Example: "New York" matches, becomes "New_York", and the space may then
                    // match any single character.
                    if (name.matches("([\\p{L}-']+ [\\p{L}-']+)+"))
                        name = name.replace(" ", "_");

                    // Example: "Saint-Denis" becomes "Saint_Denis", so a hyphen, space or other
                    // character between the parts still matches.
                    if (name.matches("([\\p{L}_']+-[\\p{L}_']+)+"))
                        name = name.replace("-", "_");

                    int len = name.length();

                    // Stays as prefix only while no variant has matched; every branch that finds
                    // matches replaces it with the winning pattern.
                    String city_name = prefix;

                    // Names longer than four characters get one variant per position after the
                    // first, that position turned into _. Example: "Londom" tries "L_ndom" through
                    // "Londo_", and "Londo_" matches "London".
                    if (len > 4) {
                        for (int i = 1; i < len; i++) {
                            StringBuilder sb = new StringBuilder(name);
                            sb.setCharAt(i, '_');
                            String s = sb.toString();
                            int cc = countMatches(s, language, filter);
                            // The strict comparison keeps the earliest variant when two have the
                            // same count.
                            if (city_count < cc) {
                                city_count = cc;
                                city_name = s;
                            }
                        }
                    }

                    if (city_count == 0) {
                        // Matches names that continue with a bracketed part, such as a name
                        // followed by " (" and more text.
                        String s = name + " (%";
                        int cc = countMatches(s, language, filter);
                        if (cc != 0) {
                            city_count = cc;
                            city_name = s;
                        }
                    }

                    // This branch runs even if an earlier variant matched, and it replaces that
                    // result whenever its own count is non-zero. It only applies to names of four
                    // or fewer characters that contain that letter after the first position.
                    if (language == Language.RUSSIAN) {
                        if (len <= 4 && name.contains("\u0435") && name.indexOf("\u0435") != 0) {
                            StringBuilder sb = new StringBuilder(name);
                            sb.setCharAt(name.indexOf("\u0435"), '_');
                            String s = sb.toString();
                            int cc = countMatches(s, language, filter);
                            if (cc != 0) {
                                city_count = cc;
                                city_name = s;
                            }
                        }
                    }

                    if (city_count == 0) {
                        return new CityRow[0];
                    }
                    // From here on, name is the pattern whose count is in city_count, and that
                    // count sizes the result array.
                    name = city_name;
                }

                checkOpen();
                cursor = null;

                if (!TextUtils.isEmpty(name)) {
                    String select = selectColumns(language);
                    String clause = " " + language.columns.nameColumn + " LIKE ?  and " + whereClause(language, filter);
                    String order = language.columns.sortColumn;
                    String[] args = new String[1];
                    args[0] = name;
                    // Uses the same pattern and where clause as countMatches, so the cursor
                    // returns city_count rows to fill the array.
                    cursor = getDatabase().rawQuery(select + " where " + clause + " order by " + order, args);
                }

                checkCursor(cursor);

                result = new CityRow[city_count];

                int i = 0;
                while (cursor.moveToNext()) {
                    SQLiteDatabase db = getDatabase();
                    Context ctx = this.context;
                    validateCursor(cursor, ctx);
                    CityRow row = new CityRow();
                    row.cityId = cursor.getInt(cursor.getColumnIndex("_id"));
                    row.title = cursor.getString(cursor.getColumnIndex(language.columns.nameColumn));
                    // Runs one extra country query per row, on the same database.
                    row.subtitle = CountryDao.getCountryName(db, cursor.getInt(cursor.getColumnIndex("country_id")), language, ctx);
                    // A NULL is_capital leaves isCapital at its default.
                    if (!cursor.isNull(cursor.getColumnIndex("is_capital"))) {
                        row.isCapital = cursor.getInt(cursor.getColumnIndex("is_capital")) == 1;
                    }
                    result[i++] = row;
                }

                cursor.close();

            } catch (SQLException e) {
                e.printStackTrace();
                // Any SQL failure gives an empty result instead of an exception, and the cursor is
                // closed if it was opened.
                result = new CityRow[0];
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Returns a cursor of ids sorted by the language's sort column. The caller owns the cursor and
     * must close it. When cityCount is above 10000, the cursor comes from FastCursorFactory, which
     * is given the real select, where clause, order and arguments.
     */
    public final Cursor queryCityIds(String name, int cityCount, Language language, SqlFilter filter) throws SQLException {
        String selection = null;
        String order = null;
        String[] selectionArgs = null;
        Cursor cursor = null;

        checkOpen();

        if (TextUtils.isEmpty(name)) {
            checkOpen();

            // An empty name selects every city that has a name in this language and passes the
            // filter.
            selection = whereClause(language, filter);
            order = language.columns.sortColumn;

            // Large sets are read through the custom cursor factory
            if (cityCount > 10000) {
                FastCursorFactory factory = new FastCursorFactory(cityCount,
                        context, "select _id from cities", selection, order, selectionArgs);

                // The SQL passed here is only a one-row query; the rows come from what the factory
                // was given.
                cursor = getDatabase().rawQueryWithFactory(factory, "select _id from cities limit 1", null, null);
            } else {
                cursor = getDatabase().rawQuery("select _id from cities where " + selection + " order by " + order, selectionArgs);
            }

        } else {
            name = formatName(name);

            // Matches an exact, case-sensitive prefix instead of using LIKE. Example: "paris" is
            // formatted to "Paris", and the arguments become "5" and "Paris".
            selection = " substr(" + language.columns.nameColumn + ", 1 , ?) = ?  and " + whereClause(language, filter);
            order = language.columns.sortColumn;
            selectionArgs = new String[2];
            selectionArgs[0] = String.valueOf(name.length());
            selectionArgs[1] = name;

            if (cityCount > 10000) {
                FastCursorFactory factory = new FastCursorFactory(cityCount,
                        context, "select _id from cities", selection, order, selectionArgs);

                cursor = getDatabase().rawQueryWithFactory(factory, "select _id from cities limit 1", null, null);
            } else {
                cursor = getDatabase().rawQuery("select _id from cities where " + selection + " order by " + order, selectionArgs);
            }
        }

        return cursor;
    }

    public static String selectColumns(Language language) {
        // Lists the columns that searchCities reads back: _id, the language's name column,
        // country_id and is_capital.
        return "select _id, " + language.columns.nameColumn + ", country_id, is_capital from cities";
    }

    public static String whereClause(Language language, SqlFilter filter) {
        // Excludes cities whose name is empty in this language, then appends the filter's own
        // clause text.
        return language.columns.nameColumn + " != \"\" " + filter.getAndClause();
    }

    /**
     * Lowercases and trims the text, then capitalizes the first letter of every space- or
     * hyphen-separated part. Example: "  new-york city" becomes "New-York City". Null or empty
     * input is returned unchanged.
     */
    public static String formatName(String name) {
        if (!TextUtils.isEmpty(name)) {
            name = name.toLowerCase();
            name = name.trim();

            if (name.contains(" ")) {
                name = formatParts(name, " ");
            }

            if (name.contains("-")) {
                name = formatParts(name, "-");
            }

            if (!TextUtils.isEmpty(name)) {
                StringBuilder string = new StringBuilder(name);
                string.setCharAt(0, Character.toUpperCase(name.charAt(0)));
                name = string.toString();
            }
        }

        return name;
    }

    /**
     * Formats each part recursively and rejoins the parts with the delimiter. Empty parts from
     * doubled delimiters are dropped, so "a  b" becomes "A B".
     */
    private static String formatParts(String name, String delimiter) {
        StringBuilder builder = new StringBuilder();

        String[] parts = name.split(delimiter);

        for (int i = 0; i < parts.length; i++) {
            if (!TextUtils.isEmpty(parts[i])) {
                builder.append(formatName(parts[i]));

                if (i + 1 != parts.length)
                    builder.append(delimiter);
            }
        }

        return builder.toString();
    }

    /**
     * countryId holds the country id. isCapital is true only when is_capital is exactly 1.
     */
    private static FlaggedText readCity(Cursor cursor, Language lang, Context context) throws SQLException {
        validateCursor(cursor, context);

        FlaggedText town = new FlaggedText();
        // fillTown fills the fields shared by named items. The cursor must include every column
        // read here, as getCity's select of all columns does.
        fillTown(town, cursor, lang, context);

        town.isCapital = false;
        town.countryId = cursor.getInt(cursor.getColumnIndex("country_id"));

        if (!cursor.isNull(cursor.getColumnIndex("is_capital"))) {
            town.isCapital = (cursor.getInt(cursor.getColumnIndex("is_capital")) == 1);
        }

        return town;
    }

    public final FlaggedText getCity(int id, Language lang) throws SQLException {
        checkOpen();

        // Selects all columns so that readCity finds every column it reads.
        Cursor cursor = getDatabase().rawQuery("select * from cities where _id = ?", new String[]{String.valueOf(id)});

        // A missing id is reported as an SQLException with a localized message instead of a null
        // result.
        if (!cursor.moveToFirst()) {
            cursor.close();
            throw new SQLException(context.getResources().getString(R.string.error_on_cursor_move_to_first));
        }

        FlaggedText city = readCity(cursor, lang, context);

        cursor.close();
        return city;
    }

    public static int getId(Cursor cursor) {
        // Returns 0 when _id is NULL.
        return cursor.isNull(cursor.getColumnIndex("_id")) ? 0 : cursor.getInt(cursor.getColumnIndex("_id"));
    }

    public final CityRow getCityInfo(int id, Language lang) throws SQLException {
        checkOpen();

        // Puts the language's name column into both table references of cityByIdSql.
        String select = String.format(cityByIdSql, lang.columns.nameColumn);
        Cursor cursor = null;

        try {
            cursor = getDatabase().rawQuery(select, new String[]{String.valueOf(id)});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    CityRow row = new CityRow();
                    row.cityId = cursor.getInt(cursor.getColumnIndex("_id"));
                    row.title = cursor.getString(cursor.getColumnIndex("city_name"));
                    row.subtitle = cursor.getString(cursor.getColumnIndex("country_name"));
                    if (!cursor.isNull(cursor.getColumnIndex("city_is_capital"))) {
                        row.isCapital = cursor.getInt(cursor.getColumnIndex("city_is_capital")) == 1;
                    }

                    return row;
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Returned when no row matches, including a city with an empty name in this language. Its
        // fields keep their defaults.
        return new CityRow();
    }

    /**
     * Returns one more than the largest sort value in this language, for example 120 gives 121. A
     * maximum of 0 is returned unchanged as 0.
     */
    public final int nextId(Language lang) {
        checkOpen();

        Cursor cursor = getDatabase().rawQuery("select max(" + lang.columns.sortColumn + ") from cities", null);

        if (!cursor.moveToFirst()) {
            cursor.close();
            throw new SQLException(context.getResources().getString(R.string.error_on_cursor_move_to_first));
        }

        int nextId = cursor.getInt(0);

        if (nextId != 0) {
            nextId++;
        }

        cursor.close();

        return nextId;
    }
}
