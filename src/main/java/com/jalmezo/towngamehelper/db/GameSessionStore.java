/*
 * Opens game_data.db3 and serves the saved_games table for one PlayerType: listing, fetching,
 * creating, updating and deleting game records. A disk I/O failure while opening leaves database
 * null and shows a toast, and each method after the constructor checks both database and
 * savedGames before any SQL, so failures become null results or no-ops. SQLExceptions are logged
 * through logError, not thrown. Instances come from open, and close releases the handle and clears
 * the table's reference.
 */
package com.jalmezo.towngamehelper.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.widget.Toast;

import com.b.a.a_2;
import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.database.SavedGamesTable;
import com.jalmezo.towngamehelper.types.CityFilter;
import com.jalmezo.towngamehelper.types.Difficulty;
import com.jalmezo.towngamehelper.types.GameRecord;
import com.jalmezo.towngamehelper.types.PlayerType;

import java.util.Date;

public final class GameSessionStore {
    public SQLiteDatabase database;
    public SavedGamesTable savedGames;
    /**
     * Fixed per instance and used as the mode filter for listing, latest-game lookup and game
     * creation.
     */
    public PlayerType kind;
    private final Context context;

    private GameSessionStore(Context ctx, PlayerType kind) {
        context = ctx;
        this.kind = kind;

        try {
            database = DatabaseUtils.openDatabase("game_data.db3", context);

        } catch (SQLiteDiskIOException e) {

            // A null database marks this store as unusable; every later method checks it and does
            // nothing.
            database = null;
            a_2.a(e);
            Toast.makeText(context, R.string.error_toast_cant_save_game, Toast.LENGTH_LONG)
                    .show();
        }

        // Any exception from building or ensuring the table is logged and swallowed, so callers
        // only see the effect through the null checks.
        try {
            savedGames = new SavedGamesTable(database, context);

            savedGames.ensureTable();
        } catch (Exception e) {
            logError(e);
        }
    }

    public static GameSessionStore open(PlayerType kind, Context context) {

        return new GameSessionStore(context, kind);
    }


    /**
     * Games saved for this store's kind; null when the store is unusable or the query throws.
     */
    public final GameRecord[] getSavedGames() {
        GameRecord[] retVal = null;

        if (database != null && savedGames != null) {
            try {
                retVal = savedGames.getGamesByMode(kind);
            } catch (SQLException e) {

                logError(e);
            }
        }

        return retVal;
    }


    public final GameRecord getSavedGame(int id) {
        GameRecord game = null;

        if (database != null && savedGames != null) {
            try {
                game = savedGames.getGameById(id);
            } catch (SQLException e) {

                logError(e);
            }
        }

        return game;
    }


    /**
     * The single record that getSingleGameByMode returns for this kind, or null when unusable or
     * on error.
     */
    public final GameRecord getLatestSavedGame() {
        GameRecord retVal = null;

        if (database != null && savedGames != null) {
            try {

                retVal = savedGames.getSingleGameByMode(kind);
            } catch (SQLException e) {

                logError(e);
            }
        }

        return retVal;
    }


    /**
     * The new record is tagged with this store's kind; null is returned when unusable or the
     * insert throws.
     */
    public final GameRecord createSavedGame(CityFilter filter, Date startDate, int timeLimit, Difficulty difficulty) {
        GameRecord newGame = null;

        if (database != null && savedGames != null) {
            try {
                newGame = savedGames.createGame(filter, startDate, kind, timeLimit, difficulty);
            } catch (SQLException e) {
                logError(e);
            }
        }

        return newGame;
    }


    /**
     * Stores the hint-count string as built by UserHitCounter.saveHitCounts in the row with this
     * _id.
     */
    public final void updateHelpHitCounts(int id, String value) {
        if (database != null && savedGames != null) {
            try {
                savedGames.getDatabase().execSQL("update saved_games " +
                                "set help_hit_counts = ?  where _id = ? ",
                        new String[] {value, String.valueOf(id)});
            } catch (SQLException e) {

                logError(e);
            }
        }
    }


    /**
     * Sets is_game_over to 1 for this _id; an unknown id changes no row.
     */
    public final void markGameOver(int id) {
        if (database != null && savedGames != null) {
            try {
                savedGames.getDatabase().execSQL("update saved_games " +
                        "set is_game_over = 1  where _id = ? ", new String[] {String.valueOf(id)});
            } catch (SQLException e) {

                logError(e);
            }
        }
    }


    /**
     * Looks the game up first so its tableName is known, deletes its saved_games row, then drops
     * that per-game table; an unknown id does nothing.
     */
    public final void deleteSavedGame(int id) {
        if (database != null && savedGames != null) {
            try {
                final SavedGamesTable gameTable = savedGames;
                final GameRecord gameToDelete = gameTable.getGameById(id);

                if (gameToDelete != null) {

                    gameTable.deleteById(gameToDelete.id);

                    gameTable.getDatabase().execSQL("drop table " + gameToDelete.tableName);
                }
            } catch (SQLException e) {

                logError(e);
            }
        }
    }


    /**
     * Setting database to null makes every later call on this store a no-op through the null
     * checks.
     */
    public final synchronized void close() {
        if (database != null) {

            database.close();
            database = null;
        }

        if (savedGames != null) {
            savedGames.database = null;
        }
    }

    public final void logError(Exception error) {

        getClass().getName();
        error.getLocalizedMessage();

        a_2.a(error);

    }
}
