/*
 * Checks the app's start sequence: the first start unpacks the city database from the assets, and
 * opening the database with no progress screen still finishes and answers queries. An ordinary
 * second start leaves an existing database untouched and carries games from the legacy
 * computer-game database into GameSessionStore, then deletes the legacy file. The last test relies
 * on an order of calls: one start to create the data, AppDriver.reset(), changes made to the files
 * by hand, then a second start whose effects are asserted.
 */
package com.jalmezo.towngamehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalmezo.towngamehelper.db.CityDatabase;
import com.jalmezo.towngamehelper.db.GameDataDatabase;
import com.jalmezo.towngamehelper.db.GameSessionStore;
import com.jalmezo.towngamehelper.db.LanguageDatabase;
import com.jalmezo.towngamehelper.gui.ActivityMain;
import com.jalmezo.towngamehelper.types.GameRecord;
import com.jalmezo.towngamehelper.types.LanguageInfo;
import com.jalmezo.towngamehelper.types.PlayerType;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		AppDriver.reset();
	}

	/** The city database is unpacked from the assets, then the main screen opens. */
	@Test
	public void firstStartOpensMainScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// After reset no city database may exist, so this start really is a first start.
		assertTrue(!app.getDatabasePath("cities.db3").exists());

		ActivityMain main = AppDriver.start();
		String screen = AppDriver.screen(main);
		System.out.println(screen);

		assertTrue(app.getDatabasePath("cities.db3").exists());
		LanguageInfo[] languages = new LanguageDatabase(app).getLanguages();
		// A first start records exactly one installed language, with index 0.
		assertEquals(1, languages.length);
		assertEquals(0, languages[0].languageIndex);
	}

	/** Opened with no screen to show progress on, the city database is still unpacked, its task ends and it answers. */
	@Test
	public void startWithoutScreenUnpacksDatabase() {
		// With null for the screen argument, the only sign that unpacking has finished is the
		// toast; the query on row 44 must succeed afterwards.
		CityDatabase cities = CityDatabase.getInstance(RuntimeEnvironment.getApplication(), null);
		AppDriver.waitFor(() -> "The city database is ready".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Stockholm", cities.getCityDetails(44).title);
	}

	/**
	 * With the city database present, the check runs (nothing is unpacked again) and the main
	 * screen opens; a game of the old app version is carried over and its old file removed.
	 */
	@Test
	public void ordinaryStartChecksDatabaseAndCarriesOverOldGames() {
		Application app = RuntimeEnvironment.getApplication();
		AppDriver.start();
		// The reset between the two starts makes the second one an ordinary start with the
		// database already present.
		AppDriver.reset();
		SQLiteDatabase cities = SQLiteDatabase.openDatabase(app.getDatabasePath("cities.db3").getPath(), null, 0);
		// A marker row: if the second start unpacked the assets again, this name would be
		// overwritten, and the check after the start would fail.
		cities.execSQL("update cities set en_name = 'Marked' where _id = 41");
		cities.close();
		// A hand-built legacy database with one saved_games row that points to table game_1, which
		// holds two moves. The column values must arrive unchanged in the carried-over record.
		File oldFile = app.getDatabasePath(app.getString(R.string.legacy_computer_database_name));
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(oldFile, null);
		old.execSQL("create table saved_games (_id integer primary key, table_name text, title text, filter text,"
				+ " date integer, help_hit_counts text, is_game_over integer)");
		old.execSQL("insert into saved_games values (1, 'game_1', 'Old game', '@@false@en', 0, '3;2;', 0)");
		old.execSQL("create table game_1 (_id integer primary key, geonameid integer, letter text, date integer, action integer)");
		old.execSQL("insert into game_1 values (1, 29, 'M', 0, 0)");
		old.execSQL("insert into game_1 values (2, 22, 'N', 0, 1)");
		old.close();

		AppDriver.start();

		cities = SQLiteDatabase.openDatabase(app.getDatabasePath("cities.db3").getPath(), null, 0);
		Cursor c = cities.rawQuery("select en_name from cities where _id = 41", null);
		c.moveToFirst();
		assertEquals("Marked", c.getString(0));
		c.close();
		cities.close();
		assertFalse(oldFile.exists());
		GameRecord[] games = GameSessionStore.open(PlayerType.COMPUTER, app).getSavedGames();
		assertEquals(1, games.length);
		assertEquals("Old game", games[0].title);
		assertEquals("3;2;", games[0].helpHitCounts);
		GameDataDatabase played = new GameDataDatabase(app, games[0].tableName);
		// Both rows of game_1 must come across, so the cursor over the game's cities counts 2.
		assertEquals(2, played.getCityCursor().getCount());
	}
}
