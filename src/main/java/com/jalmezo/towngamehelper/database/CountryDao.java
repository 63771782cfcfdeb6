/*
 * Reads rows of the countries table, which holds per-country codes, currency, flag image and a
 * name and wiki column for each language. readCountry builds a Country from a cursor positioned on
 * a full row. getCountryName is static and takes the database explicitly, so other DAOs such as
 * CityDao can look up a country name for each row they read.
 */
package com.jalmezo.towngamehelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalmezo.towngamehelper.types.Country;
import com.jalmezo.towngamehelper.types.Language;

public final class CountryDao extends NamedItemTable {
    public CountryDao(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    @Override
    public final String getTableName() {
        return "countries";
    }

    @Override
    public final String getCreateSql() {
        // Stores the flag as a blob, which readCountry returns as a byte array.
        return "create table countries (_id integer primary key, ISO character(2),ISO3 character(3),capital varchar(50),capital_id integer,area integer,population integer,continent character(2),Currency_Code character(3),Currency_Name varchar(50),phone varchar(10),latitude float,longitude float,en_name varchar(50),ru_name varchar(50),nl_name varchar(50),de_name varchar(50),fr_name varchar(50),sv_name varchar(50),it_name varchar(50),es_name varchar(50),pl_name varchar(50),vi_name varchar(50),pt_name varchar(50),en_wiki varchar(200),ru_wiki varchar(200),nl_wiki varchar(200),de_wiki varchar(200),fr_wiki varchar(200),sv_wiki varchar(200),it_wiki varchar(200),es_wiki varchar(200),pl_wiki varchar(200),vi_wiki varchar(200),pt_wiki varchar(200),flag blob(3000),region integer)";
    }

    @Override
    public final Object fromCursor(Cursor cursor) {
        // Always uses the default language; callers needing another one call readCountry directly.
        return readCountry(cursor, Language.getDefault(), context);
    }

    @Override
    public final ContentValues toValues(Object item) {
        return null;
    }

    /**
     * Reads the current row without moving the cursor. The cursor must include every column read
     * here, since each is looked up by name.
     */
    public static Country readCountry(Cursor cursor, Language lang, Context context) throws SQLException {
        validateCursor(cursor, context);

        Country country = new Country();
        // Fills the fields shared with other named items before the country-specific columns are
        // read.
        fillTown(country, cursor, lang, context);

        country.iso = cursor.getString(cursor.getColumnIndex("ISO"));
        country.iso3 = cursor.getString(cursor.getColumnIndex("ISO3"));
        country.capital = cursor.getString(cursor.getColumnIndex("capital"));
        country.capitalId = cursor.getInt(cursor.getColumnIndex("capital_id"));
        country.area = cursor.getInt(cursor.getColumnIndex("area"));
        country.continent = cursor.getString(cursor.getColumnIndex("continent"));
        country.currencyCode = cursor.getString(cursor.getColumnIndex("Currency_Code"));
        country.currencyName = cursor.getString(cursor.getColumnIndex("Currency_Name"));
        country.phone = cursor.getString(cursor.getColumnIndex("phone"));
        country.flag = cursor.getBlob(cursor.getColumnIndex("flag"));
        country.region = cursor.getInt(cursor.getColumnIndex("region"));

        return country;
    }

    /**
     * Returns an empty string when no country has this id, so a city with an unknown country_id
     * still gets a subtitle. The cursor is closed on both paths.
     */
    public static String getCountryName(SQLiteDatabase db, int id, Language language, Context context) throws SQLException {
        checkDatabase(db, context);

        String name;
        // Selects only the requested language's name column, which readName reads.
        Cursor cursor = db.rawQuery("select " + language.columns.nameColumn + " from countries where _id = ?", new String[]{String.valueOf(id)});

        validateCursor(cursor, context);

        if (cursor.moveToFirst()) {
            name = readName(cursor, language, context);
            cursor.close();
        } else {
            cursor.close();
            name = new String();
        }

        return name;
    }

}
