package com.jalmezo.towngamehelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalmezo.towngamehelper.types.UserInGame;
import com.jalmezo.towngamehelper.types.UserType;

/**
 * Table of players. A row's _id is the user's own id.
 */
public final class UsersTable extends DatabaseTable
{
    public static int USER_COLOR_0 = 0;
    public static int USER_COLOR_1 = 1;
    public static int USER_COLOR_2 = 2;

    @Override
    public Object fromCursor(Cursor cursor)
    {
        checkCursor(cursor);
        // An empty cursor yields null instead of a user. Callers must check before using the
        // result.
        if (cursor.getCount() == 0)
        {
            return null;
        }
        // The type column must hold a UserType constant name, or valueOf throws.
        return new UserInGame(cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getString(cursor
                        .getColumnIndex("name")),
                UserType.valueOf(cursor.getString(cursor
                        .getColumnIndex("type"))),
                cursor.getString(cursor
                        .getColumnIndex("gplus_id")),
                cursor.getInt(cursor
                        .getColumnIndex("color")));
    }

    public UsersTable(SQLiteDatabase database, Context context)
    {
        super(database, context);
    }

    @Override
    public String getTableName()
    {
        return "users";
    }

    @Override
    public String getCreateSql()
    {
        return "create table "+getTableName()+"(" +
                "_id integer primary key, " +
                "name varchar(50)," +
                "type varchar(50)," +
                "gplus_id varchar(200)," +
                "color integer " + ")";
    }

    @Override
    public ContentValues toValues(Object object)
    {
        UserInGame user = (UserInGame) object;
        ContentValues cv = new ContentValues();
        // The id is written explicitly, so a user keeps the same _id across saves instead of
        // getting a new one.
        cv.put("_id", user.userId);
        cv.put("name", user.userName);
        cv.put("type", user.userType.toString());
        cv.put("gplus_id", user.gplusId);
        cv.put("color", user.colorId);
        return cv;
    }
}
