package com.jalmezo.towngamehelper.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.database.AchievementsTable;
import com.jalmezo.towngamehelper.database.ResultsTable;
import com.jalmezo.towngamehelper.database.UserUsedLettersTable;
import com.jalmezo.towngamehelper.database.UsersTable;
import com.jalmezo.towngamehelper.types.Difficulty;
import com.jalmezo.towngamehelper.types.GameStats;
import com.jalmezo.towngamehelper.types.Language;
import com.jalmezo.towngamehelper.types.PlayerType;
import com.jalmezo.towngamehelper.types.UserType;
import com.jalmezo.towngamehelper.types.UserInGame;
import com.jalmezo.towngamehelper.types.UserLetters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class AppSettingsDatabase extends BaseDatabase {

	private static AppSettingsDatabase instance;
	
	private SQLiteDatabase database;
	
	public AchievementsTable gameTable;
	public Map<Difficulty,ResultsTable> difficultyTables;
	UserUsedLettersTable letterTable;
	UsersTable userTable;
	
	/**
	 * Runs through getInstance until it succeeds. A SQLException is logged and thrown again, so no
	 * instance with some tables unset is kept.
	 */
	private AppSettingsDatabase(Context context) {
		super(context,"app_settings.db3",1);
		try {
			database = getWritableDatabase();
			userTable = new UsersTable(database,context);
			userTable.ensureTable();
	
			// Must be ensured before the users are seeded, because addUser writes a stats row
			// here.
			gameTable = new AchievementsTable(database,context);
			gameTable.ensureTable();

			letterTable = new UserUsedLettersTable(database,context);
			letterTable.ensureTable();

			difficultyTables = new HashMap<Difficulty,ResultsTable>();
			difficultyTables.put(Difficulty.EASY, new ResultsTable(Difficulty.EASY,database,context));
			difficultyTables.put(Difficulty.MEDIUM, new ResultsTable(Difficulty.MEDIUM,database,context));
			difficultyTables.put(Difficulty.HARD, new ResultsTable(Difficulty.HARD,database,context));
			Iterator<ResultsTable> iterator = difficultyTables.values().iterator();
			while(iterator.hasNext()) {
				iterator.next().ensureTable();
			}

	    int id = UsersTable.USER_COLOR_0;
	    // Seeding is guarded by findById, so reopening never duplicates the default users.
	    if (userTable.findById(id) == null) {
	    	addUser(new UserInGame(id, context.getString(R.string.text_user_1), UserType.LocalUser1, null, 0));
	    }
	    id = UsersTable.USER_COLOR_1;
	    if (userTable.findById(id) == null) {
	    	addUser(new UserInGame(id, context.getString(R.string.text_user_2), UserType.LocalUser2, null, 0));
	    }
	    id = UsersTable.USER_COLOR_2;
	    if (userTable.findById(id) == null) {
	    	// The computer user gets only a user row, with no stats row as addUser would add.
	    	userTable.insertItem(new UserInGame(id, context.getString(R.string.text_user_is_computer), UserType.Computer, null, 0));
	    }
		} catch (SQLException e) {
			logError(e);
			throw e;
		}
	}
	
	/**
	 * Stats row goes in first, keyed by the id the user is about to be stored under.
	 */
	private void addUser(UserInGame user) {
		GameStats achievements = new GameStats();
		achievements.userId = user.userId;
		gameTable.insertItem(achievements);
		userTable.insertItem(user);		
	}
	
	/**
	 * Tables are created by ensureTable in the constructor, so the helper's create and upgrade
	 * hooks stay empty.
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Each table's database reference is cleared before the shared handle is closed.
	 */
	@Override
	public final synchronized void close() {
		userTable.database = null;
		gameTable.database = null;
		Iterator<ResultsTable> iterator = difficultyTables.values().iterator();
		while(iterator.hasNext()) {
			iterator.next().database = null;
		}
		letterTable.database = null;
		if (database != null) {
			database.close();
		}
		super.close();
	}

	/**
	 * On SQLException an empty UserInGame comes back instead of null; an unknown id returns
	 * whatever findById gives.
	 */
	public final UserInGame getUser(long useId) {
		UserInGame item;
		try {
			item = (UserInGame)userTable.findById(useId);			
		}

		catch (SQLException e) {
			item = new UserInGame();
			logError(e);
		}
		return item;

	}
	
	/**
	 * If construction throws SQLException, the error is reported, a toast shown, and instance
	 * stays null, so null is returned.
	 */
	public static AppSettingsDatabase getInstance(Context context) {
		try  {
			if (instance == null) {
				instance = new AppSettingsDatabase(context);
			}
		} catch (SQLException e) {
			com.b.a.a_2.a(e);
			Toast.makeText(context, R.string.error_database_open, Toast.LENGTH_SHORT).show();
		}
		return instance;
	}

	/**
	 * COMPUTER and COMPUTER_TIME_GAME pair user 0 with the computer id, USER pairs users 0 and 1,
	 * anything else gives an empty list.
	 */
	public static ArrayList<Integer> getUserIds(PlayerType playerType) {
		if (playerType == PlayerType.COMPUTER || playerType == PlayerType.COMPUTER_TIME_GAME) {
     return new ArrayList<Integer> (Arrays.asList(
        		UsersTable.USER_COLOR_0,
        		UsersTable.USER_COLOR_2));
		}
		else if (playerType == PlayerType.USER) {
			return new ArrayList<Integer> (Arrays.asList(
					UsersTable.USER_COLOR_0,
					UsersTable.USER_COLOR_1));
		}
		else {
			return new ArrayList<Integer>();						
		}
	}

	public final void addLetter(long userId, Character value,
			Language language) {
		String filter = "user_id = " + String.valueOf(userId) + " and language = " + String.valueOf(language.index);
		letterTable.checkOpen();
		Cursor cursor = letterTable.getDatabase().rawQuery(
				"select * from " + letterTable.getTableName() + " where " + filter, null);
		letterTable.checkCursor(cursor);
		UserLetters letters = null;
		// A row is reused only when exactly one row matches; otherwise a new row is inserted.
		if (cursor.moveToFirst() && cursor.getCount() == 1) {
			letters = (UserLetters)letterTable.fromCursor(cursor);
		}
		cursor.close();
		if (letters == null) {
			letters = new UserLetters();
			letters.language = language;
			letters.userId = userId;
			letters.id = letterTable.insertItem(letters);		
		}
		if (letters.letters == null) {
			letters.letters = new ArrayList<Character>();
		}
		// The set drops duplicates, so adding a letter already there leaves the list unchanged.
		// List order follows the HashSet, not insertion.
		Set<Character> set = new HashSet<Character>(letters.letters);
		set.add(Character.valueOf(value));
		letters.letters = new ArrayList<Character>(set);
		// Stored as List.toString(), for example "[a, b]".
		letterTable.updateColumn(letters.id, "letters", letters.letters.toString());
	}
	
    public final void updateUserNameAndColor(int id,
			String correctUserName, String colorName) {
		// Values are bound as arguments, so names need no quoting.
		userTable.getDatabase().execSQL("update users set name = ? " +
				", color = ? " +
				" where _id = ? ", new String[]{correctUserName,colorName,String.valueOf(id)});
	}

    public final void updateUserName(int id,
			String correctUserName) {
		userTable.getDatabase().execSQL("update users set name = ? " +
				" where _id = ? ", new String[]{correctUserName,String.valueOf(id)});
	}

}
