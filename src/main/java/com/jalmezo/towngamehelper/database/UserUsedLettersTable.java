/*
 * Records a list of letters for each user and language in the user_used_letters table. toValues
 * turns a UserLetters object into columns and stores the letters list through its toString.
 * fromCursor reads the current row back: it turns the language index into a Language with
 * Language.fromIndex and splits the letters text with DatabaseUtils.parseList.
 */
package com.jalmezo.towngamehelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalmezo.towngamehelper.db.DatabaseUtils;
import com.jalmezo.towngamehelper.db.DatabaseUtils.StringParser;
import com.jalmezo.towngamehelper.types.Language;
import com.jalmezo.towngamehelper.types.UserLetters;

public final class UserUsedLettersTable extends DatabaseTable
{
    @Override
    public Object fromCursor(Cursor cursor)
    {
        checkCursor(cursor);
        UserLetters userLetters = new UserLetters();
        userLetters.id = cursor.getLong(cursor.getColumnIndex("_id"));
        userLetters.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
        userLetters.language = Language.fromIndex(cursor.getInt(cursor.getColumnIndex("language")));
        userLetters.letters = DatabaseUtils.parseList(cursor.getString(cursor.getColumnIndex("letters")),
                 new StringParser()
                {
                    @Override
                    public Object parse(String item)
                    {
                        // Each parsed item becomes its first character. An empty item becomes a
                        // space character instead of failing on charAt(0).
                        return !item.isEmpty()
                                ? Character.valueOf(item.charAt(0))
                                : Character.valueOf(' ');
                    }
                });
        return userLetters;
    }

    public UserUsedLettersTable(SQLiteDatabase database, Context context)
    {
        super(database, context);
    }

    @Override
    public String getTableName()
    {
        return "user_used_letters";
    }

    @Override
    public String getCreateSql()
    {
        return "create table " + getTableName() +
        "(_id integer primary key, user_id integer, " +
        "language integer, letters varchar(200) " + ")";
    }

    @Override
    public ContentValues toValues(Object object)
    {
        UserLetters item = (UserLetters) object;
        ContentValues cv = new ContentValues();
        cv.put("user_id", item.userId);
        // language and letters are only put when non-null, so such a record leaves those columns
        // out of the written values. _id is never written here.
        if (item.language != null)
        {
            cv.put("language", item.language.index);
        }
        if (item.letters != null)
        {
            cv.put("letters", item.letters.toString());
        }
        return cv;
    }
}
