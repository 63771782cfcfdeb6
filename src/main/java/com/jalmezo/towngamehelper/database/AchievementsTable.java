package com.jalmezo.towngamehelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalmezo.towngamehelper.types.GameStats;

/**
 * Stores one GameStats row per _id.
 */
public final class AchievementsTable extends DatabaseTable<GameStats>
{
  @Override
  public final ContentValues toValues(GameStats item)
  {
    ContentValues  values = new ContentValues();
    // This field-to-column mapping must match fromCursor, e.g. playedTime goes to played_time.
    // Res5minId is not written here.
    values.put("_id", item.userId);
    values.put("played_games", item.playedGames);
    values.put("played_time", item.playedTime);
    values.put("played_towns", item.playedTowns);
    values.put("used_hints", item.usedHints);
    values.put("was_hints", item.receivedHints);
    return values;
  }
  
  @Override
  public final GameStats fromCursor(Cursor cursor)
  {
    checkCursor(cursor);
    GameStats result = new GameStats();
    
    result.userId = cursor.getLong(cursor.getColumnIndex("_id"));
    result.playedGames = cursor.getInt(cursor.getColumnIndex("played_games"));
    result.playedTowns = cursor.getInt(cursor.getColumnIndex("played_towns"));
    result.usedHints = cursor.getInt(cursor.getColumnIndex("used_hints"));
    result.receivedHints = cursor.getInt(cursor.getColumnIndex("was_hints"));
    result.playedTime = cursor.getInt(cursor.getColumnIndex("played_time"));
    return result;
  }

  public AchievementsTable(SQLiteDatabase already_open_database, Context context)
  {
    super(already_open_database, context);
  }
  
  @Override
  public final String getTableName()
  {
    return "achievements";
  }

  @Override
  public final String getCreateSql()
  {
    return "create table " + getTableName()
        + "("
        + "_id" + " integer primary key, "
        + "played_games" + " integer, "
        + "played_towns" + " integer, "
        + "used_hints" + " integer, "
        + "was_hints" + " integer, "
        + "Res5minId" + " integer, "
        + "played_time" + " integer "
        + ")";
  }
  
  /**
   * Read-modify-write of played_towns, e.g. 4 becomes 5. A row with this _id must exist, since
   * findById returns null otherwise.
   */
  public final void incrementTownsPlayed(long city_id)
  {
    GameStats score = findById(city_id);
    updateColumn(city_id, "played_towns", String
        .valueOf(score.playedTowns + 1));
  }
  
  /**
   * Adds added_hints to the stored was_hints value, e.g. 3 plus 2 gives 5. The row must already
   * exist.
   */
  public final void addHints(long city_id, int added_hints)
  {
    GameStats score = findById(city_id);
    updateColumn(city_id, "was_hints", String
        .valueOf(score.receivedHints + added_hints));
  }
}
