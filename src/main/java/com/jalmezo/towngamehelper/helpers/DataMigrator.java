package com.jalmezo.towngamehelper.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.jalmezo.towngamehelper.TGHApplication;
import com.jalmezo.towngamehelper.db.AppSettingsDatabase;
import com.jalmezo.towngamehelper.db.DatabaseUtils;
import com.jalmezo.towngamehelper.db.GameDataDatabase;
import com.jalmezo.towngamehelper.db.GameSessionStore;
import com.jalmezo.towngamehelper.database.UsersTable;
import com.jalmezo.towngamehelper.database.PlayedCityDao;
import com.jalmezo.towngamehelper.gui.AppSettings;
import com.jalmezo.towngamehelper.types.CityFilter;
import com.jalmezo.towngamehelper.types.GameRecord;
import com.jalmezo.towngamehelper.types.Language;
import com.jalmezo.towngamehelper.types.PlayResult;
import com.jalmezo.towngamehelper.types.PlayedCity;
import com.jalmezo.towngamehelper.types.PlayedState;
import com.jalmezo.towngamehelper.types.PlayerType;

import java.io.File;
import java.util.Date;

/**
 * Contains methods for migrating data from previous user app version into new format
 */
public final class DataMigrator {
  /**
   * Only a stored upgrade version of 0 migrates anything; any other value leaves data as it is.
   */
  public static void migrate(Context context) {
    // ensure database is created
    AppSettingsDatabase.getInstance(context);
    TGHApplication.getHelper();

    // get current data version
    int oldVersion = AppSettings.getUpgradeVersion(context);
    switch (oldVersion) {
      case 0:
        // migrate tables one by one
        migrateTable(context, PlayerType.COMPUTER);
        migrateTable(context, PlayerType.USER);
        migrateTable(context, PlayerType.HELPER);

        // mark upgrade as successful
        AppSettings.markUpgradeDone(context);
      default:
        break;
    }
  }

  /**
   * Copies one old per-type database into the new structure, then deletes the old file.
   */
  private static void migrateTable(Context context, PlayerType type) {
    // get database file
    File dbFile = context.getDatabasePath(GameDataDatabase.nameForKind(type, context));
    // check if database exist
    if (!dbFile.exists()) {
      // Without the old file there is nothing to migrate for this type.
      return;
    }

    // open database
    SQLiteDatabase db = DatabaseUtils.openDatabase(GameDataDatabase.nameForKind(type, context), context);
    if (null == db) {
      return;
    }

    // start moving data
    if (type != PlayerType.HELPER) {
      // get existing games
      Cursor oldsavedGames = db.rawQuery("select * from saved_games", null);
      if (null != oldsavedGames) {
        // get new session store
        GameSessionStore newGames = GameSessionStore.open(type, context);

        // migrate saved game sessions
        while (oldsavedGames.moveToNext()) {
          // get old game info
          GameRecord oldGame = new GameRecord();
          // Old columns map to renamed fields: table_name becomes title, title becomes
          // description, and help_hit_counts becomes note.
          oldGame.id = oldsavedGames.getInt(oldsavedGames.getColumnIndex(BaseColumns._ID));
          oldGame.tableName = oldsavedGames.getString(oldsavedGames.getColumnIndex("table_name"));
          oldGame.title = oldsavedGames.getString(oldsavedGames.getColumnIndex("title"));
          oldGame.filter = CityFilter.parse(oldsavedGames.getString(oldsavedGames.getColumnIndex("filter")));
          oldGame.playedDate = new Date(oldsavedGames.getLong(oldsavedGames.getColumnIndex("date")));
          oldGame.helpHitCounts = oldsavedGames.getString(oldsavedGames.getColumnIndex("help_hit_counts"));
          oldGame.finished = (oldsavedGames.getInt(oldsavedGames.getColumnIndex("is_game_over")) != 0);
          oldGame.playerIds = AppSettingsDatabase.getUserIds(type);
          oldGame.type = type;

          // copy old game info to the new structure
          String oldGameTable = oldGame.tableName;
          // Rounds continue after the last stored one. Without a games table the round is 0 and
          // the game row is not inserted.
          oldGame.gameNumber = newGames.savedGames != null ? newGames.savedGames.getGameNumberByMode(type) + 1 : 0;
          // Title is overwritten here, so the old table name was saved in oldGameTable to read
          // this game's cities below.
          oldGame.tableName = PlayedCityDao.gameTableName(type, oldGame.gameNumber);
          if (newGames.database != null && newGames.savedGames != null) {
            try {
              newGames.savedGames.insertItem(oldGame);
            } catch (SQLException e) {
              // A failed insert is reported, and the game's cities are still copied.
              newGames.logError(e);
            }
          }

          // move game cities from the old table to the new one
          // create recorder for the game
          GamePlayRecorder recorder = new GamePlayRecorder(UsersTable.LOCAL_USER_1_ID, oldGame.filter.getLanguage(), context);
          // get played city from old db
          Cursor playedCities = db.rawQuery("select * from " + oldGameTable, null);
          // get database, related to current move
          GameDataDatabase currDb = new GameDataDatabase(context, oldGame.tableName);
          recorder.recordGame(0);
          while (playedCities.moveToNext()) {
            // get old city info
            PlayedCity city = readCity(playedCities);

            // record the letter of the cities of the first user
            if (city.userId == UsersTable.LOCAL_USER_1_ID) {
              // This runs for every first-player city, so incrementTownsPlayed and addLetter repeat with the
              // same user id for each one.
              Character lstLetter = city.mark;
              AppSettingsDatabase gameDb = recorder.database;
              long userId = recorder.userId;
              Language lang = recorder.language;
              gameDb.gameTable.incrementTownsPlayed(userId);
              gameDb.addLetter(userId, lstLetter, lang);
            }

            // save city to the new table
            currDb.addPlayedCity(city.geonameId, city.userId, city.playState, city.mark, city.playedDate);
          }
          // Closed per game, since a new cursor and database are opened for every saved game.
          playedCities.close();
          currDb.close();
        }
        oldsavedGames.close();
        // close session store
        newGames.close();
      }
    } else {
      // get the cities of the helper
      Cursor resultCursor = db.rawQuery("select * from game_cities", null);
      // open helper game data table
      GameDataDatabase helperTable = new GameDataDatabase(context);
      // go through the all cities in the result set
      while (resultCursor.moveToNext()) {
        // populate new helper table
        PlayedCity city = readCity(resultCursor);
        helperTable.addPlayedCity(city.geonameId, city.userId, city.playState, city.mark, city.playedDate);
      }
      // The cursor is closed before letter counts are rebuilt from the old database.
      resultCursor.close();

      // rebuild letter count table
      helperTable.rebuildLetterCounts(db);
      // close the table
      helperTable.close();
    }
    // close connection
    db.close();
    // delete database file
    dbFile.delete();
  }

  private static PlayedCity readCity(Cursor playedCities) {
    // get old city info
    PlayedCity city = new PlayedCity();
    city.turnNumber = playedCities.getInt(playedCities.getColumnIndex(BaseColumns._ID));
    city.geonameId = playedCities.getInt(playedCities.getColumnIndex("geonameid"));
    city.mark = playedCities.getString(playedCities.getColumnIndex("letter")).charAt(0);
    city.playedDate = new Date(playedCities.getLong(playedCities.getColumnIndex("date")));

    // fill the state and the player of the city according to the stored action
    PlayResult playAction = PlayResult.fromCode(playedCities.getInt(playedCities.getColumnIndex("action")));
    // Computer maps to COMPUTER_USER_ID, user to LOCAL_USER_1_ID, and second user to
    // LOCAL_USER_2_ID. A user skip becomes Skipped with LOCAL_USER_1_ID.
    switch (playAction) {
      case WAS_PLAYED_BY_COMPUTER:
        city.playState = PlayedState.Played;
        city.userId = UsersTable.COMPUTER_USER_ID;
        break;
      case WAS_PLAYED_BY_USER:
        city.playState = PlayedState.Played;
        city.userId = UsersTable.LOCAL_USER_1_ID;
        break;
      case WAS_PLAYED_BY_USER_2:
        city.playState = PlayedState.Played;
        city.userId = UsersTable.LOCAL_USER_2_ID;
        break;
      case WAS_SKIPED_BY_USER:
        city.playState = PlayedState.Skipped;
        city.userId = UsersTable.LOCAL_USER_1_ID;
        break;
      // Unknown action codes leave playState and userId at their PlayedCity defaults.
      default:
        break;
    }
    return city;
  }
}
