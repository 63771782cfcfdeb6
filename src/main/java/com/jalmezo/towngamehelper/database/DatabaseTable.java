/*
 * Base for one SQLite table over a database opened elsewhere: subclasses supply the table name,
 * its create statement and the mapping between items and rows (toValues, fromCursor), and the
 * shared methods build queries on top of these. Nearly every access goes through getDatabase or
 * checkOpen, which throw SQLException with a localized message when the database is null or
 * closed, which is why a Context is kept. Cursors opened for single-value, single-item or list
 * reads are closed here; those returned by selectAll, selectEverything and queryMaxBy belong to
 * the caller.
 */
package com.jalmezo.towngamehelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalmezo.towngamehelper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The base class for a database table.
 * 
 * @param <ItemType> Type of elements in this database table
 */
public abstract class DatabaseTable<ItemType>
{
  /**
   * Shared with whoever opened it; this class never closes it.
   */
  public SQLiteDatabase database;
  protected Context        context;

  public DatabaseTable(SQLiteDatabase already_open_database, Context context)
  {
    this.database = already_open_database;
    this.context = context;
  }

  public final SQLiteDatabase getDatabase()
  {
    checkOpen();
    return database;
  }

  // creates the table if it does not exist yet
  public final void ensureTable()
  {
    // sqlite_master holds one row per schema object, so a count of 0 means the table is absent and
    // the create statement runs.
    int table_present = queryCount("SELECT count(*) FROM sqlite_master WHERE name = ? and type='table'", new String[] {
        getTableName()
    });
    if (table_present == 0)
      getDatabase().execSQL(getCreateSql());
  }

  // returns the first column of the first row, 0 if there is none
  public final int queryCount(String count_sql, String[] params) throws SQLException
  {
    checkOpen();
    
    int result = 0;

    Cursor c = getDatabase().rawQuery(count_sql, params);

    checkCursor(c);

    // A query that yields no rows returns 0 instead of failing.
    if(!c.moveToFirst())
    {
      c.close();
      return 0;
    }
    else
    {
      result = c.getInt(0);
      c.close();
      return result;
    }
  }
  
  public final void deleteAll() throws SQLException
  {
    checkOpen();
    database.execSQL("DELETE FROM " + getTableName());
  }

  final static public void dropTable(String table_name, SQLiteDatabase db, Context context) throws SQLException
  {
    checkDatabase(db, context);
    // The table name is concatenated into the statement, so it must be a literal identifier.
    db.execSQL("DROP TABLE " + table_name);
  }

  final static public void checkDatabase(SQLiteDatabase db, Context context) throws SQLException
  {
    if (db == null)
      throw new SQLException(context.getResources().getString(R.string.error_null_database_object));

    if (!db.isOpen())
      throw new SQLException(context.getResources().getString(R.string.error_database_already_closed));
  }

  public final void checkOpen() throws SQLException
  {
    checkDatabase(database, context);
  }

  public final void checkCursor(Cursor cursor)
  {
    validateCursor(cursor, context);
  }

  final static public void validateCursor(Cursor cursor, Context context)
  {
    // A null or already closed cursor is rejected with SQLException before any column is read.
    if (cursor == null || cursor.isClosed())
      throw new SQLException(context.getResources().getString(R.string.error_bad_cursor));
  }

  // selects the rows holding the largest query_column value among the rows matching the condition
  public final Cursor queryMaxBy(String query_column, String subselect_column) throws SQLException
  {
    checkOpen();
    // subselect_column is inserted as the inner WHERE condition, so a call with "score" and
    // "user_id = 5" selects rows where score equals the largest score among user 5's rows,
    // possibly several on ties.
    return getDatabase().rawQuery(
        "select * from " + getTableName() + " where " + query_column + " = (select max(" + query_column + ") from "
            + getTableName() + " where " + subselect_column + ") ", null);
  }

  public abstract ContentValues toValues(ItemType item);
  
  public abstract ItemType fromCursor(Cursor cursor);
  
  public abstract String getTableName();
  
  public abstract String getCreateSql();
  
  public final Cursor selectAll()
  {
    checkOpen();
    return getDatabase().rawQuery("select * from " + getTableName(), null);
  }

  public final Cursor selectEverything()
  {
    checkOpen();
    return getDatabase().rawQuery("select * from " + getTableName(), null);
  }

  public final List<ItemType> queryList(String sql_suffix)
  {
    checkOpen();
    checkOpen();
    // sql_suffix follows the table name directly, so it must begin with a space, as in " where
    // ...", and each row is mapped through fromCursor in order.
    Cursor cities = getDatabase().rawQuery("select * from " + getTableName() + sql_suffix, null);
    List<ItemType> result = new ArrayList<ItemType>();

    while (cities.moveToNext())
      result.add(fromCursor(cities));

    cities.close();

    return result;
  }

  public final ItemType findById(long id)
  {
    checkOpen();
    Cursor c = getDatabase().rawQuery("select * from " + getTableName() + " where _id = ?", new String[] { String.valueOf(id) });

    checkCursor(c);
    
    ItemType result = null;
    // Returns null both when no row matches and when more than one row does.
    if (!c.moveToFirst() || c.getCount() != 1)
      c.close();
    else
    {
      result = fromCursor(c);
      c.close();
    }

    return result;
  }

  public final long insertItem(ItemType item)
  {
    // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
    return getDatabase().insert(getTableName(), null, toValues(item));
  }
  
  public final void updateColumn(long row_id, String column, String new_value)
  {
    // Only the value and the id are bound; the column name is inserted as text.
    String query = "update " + getTableName() + " set " + column + " = ? where _id = ? ";

    getDatabase().execSQL(query, new String[] { new_value, String.valueOf(row_id) });
  }
}
