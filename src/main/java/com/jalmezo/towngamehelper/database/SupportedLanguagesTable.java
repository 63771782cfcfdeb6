/*
 * Keeps rows of LanguageInfo data in supported_languages and maps them to and from columns.
 * toValues writes languageIndex as the primary key _id, so each language index can have only one
 * row. readLanguage builds a LanguageInfo from the current row, and getAllLanguages walks a
 * selectAll cursor into an array.
 */
package com.jalmezo.towngamehelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalmezo.towngamehelper.types.LanguageInfo;

public final class SupportedLanguagesTable extends DatabaseTable
{
    @Override
    public Object fromCursor(Cursor cursor)
    {
        return SupportedLanguagesTable.readLanguage(cursor, context);
    }

    public SupportedLanguagesTable(SQLiteDatabase database, Context context)
    {
        super(database, context);
    }

    @Override
    public String getTableName()
    {
        return "supported_languages";
    }

    @Override
    public String getCreateSql()
    {
        return "create table "+getTableName()+"(_id integer primary key, "
                + "package_version integer, words_count integer)";
    }

    public LanguageInfo[] getAllLanguages() throws SQLException
    {
        Cursor cursor = selectAll();
        checkCursor(cursor);
        // An empty table gives an empty array rather than null, so callers can iterate without a
        // null check.
        int count = cursor.getCount();
        if (count == 0)
        {
            cursor.close();
            return new LanguageInfo[0];
        }
        LanguageInfo[] page = new LanguageInfo[count];
        int index = 0;
        while (cursor.moveToNext())
        {
            page[index] = readLanguage(cursor, this.context);
            index++;
        }
        cursor.close();
        return page;
    }

    @Override
    public ContentValues toValues(Object object)
    {
        LanguageInfo item = (LanguageInfo) object;
        ContentValues cv = new ContentValues();
        cv.put("_id", item.languageIndex);
        cv.put("package_version", item.version);
        cv.put("words_count", item.wordsCount);
        return cv;
    }

    private static LanguageInfo readLanguage(Cursor cursor, Context context)
            throws SQLException
    {
        validateCursor(cursor, context);
        LanguageInfo result = new LanguageInfo(
                cursor.getInt(cursor.getColumnIndex("_id")),
                cursor.getInt(cursor
                        .getColumnIndex("package_version")),
                LanguageInfo.defaultWordsCount);
        // The result starts with LanguageInfo.defaultWordsCount and takes the stored value only
        // when the cursor has a words_count column. getColumnIndex returns -1 for a column the
        // result lacks, and in that case the default stays.
        if (cursor.getColumnIndex("words_count") != -1)
        {
            result.wordsCount = cursor.getInt(cursor
                    .getColumnIndex("words_count"));
        }
        return result;
    }
}
