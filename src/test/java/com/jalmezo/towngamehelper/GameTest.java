/*
 * Robolectric tests drive the game through its screens: helpers walk from the main screen through
 * the game menu to a mode menu and an ActivityGame, type or speak cities, and press dialog buttons
 * through AppDriver. They then read back the played list, the turn label, toasts, the SQLite files
 * the app writes and its shared preferences. Every activity opened through open keeps its
 * controller in opened, so a test can later pause or reach the newest screen. Each action that
 * starts a search, a computer move or a hint must be followed by settle before its results are
 * read. Each test starts with AppDriver.reset.
 */
package com.jalmezo.towngamehelper;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static com.jalmezo.towngamehelper.AppDriver.answer;
import static com.jalmezo.towngamehelper.AppDriver.dialog;
import static com.jalmezo.towngamehelper.AppDriver.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.jalmezo.towngamehelper.gui.ActivityGame;
import com.jalmezo.towngamehelper.helpers.GameHelper;
import com.jalmezo.towngamehelper.types.*;

/** Games with the computer and with a second player on one device. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * COMPUTER and USERS are slots on the game menu, while CONTINUE, NEW and LOAD are slots on a
	 * mode menu. NEW and COMPUTER share one id because they are read on different screens.
	 */
	static final int COMPUTER = R.id.textViewChose2, USERS = R.id.textViewChose3;
	static final int CONTINUE = R.id.textViewChose1, NEW = R.id.textViewChose2, LOAD = R.id.textViewChose3;
	/**
	 * ASK is the fragment tag of the filter question a new game shows. TURN1 is the label at the
	 * start of a game, matching the "3;3;" that help_hit_counts stores then.
	 */
	static final String ASK = "DAACFDOR", TURN1 = "Turn: Player 1, hints left: 3";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers in the order their screens were opened; the last one is the newest screen, which
	 * continueLastGame, deleteSavedGame and voiceInput pause or read back.
	 */
	final ArrayList<ActivityController<?>> opened = new ArrayList<>();
	/**
	 * Kept so that repeated modeMenu calls in one test reuse a single main screen instead of
	 * starting another.
	 */
	Activity main;

	@Before
	public void setUp() {
		AppDriver.reset();
	}

	Activity open(Intent intent) {
		// The built controller is stored before its activity is returned, so
		// opened.get(opened.size() - 1) is this screen until the next open.
		opened.add(AppDriver.build(intent));
		return opened.get(opened.size() - 1).get();
	}

	Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		// The returned screen is built from whatever intent the click made this activity start.
		return open(AppDriver.nextStarted(a));
	}

	/** Main screen -> Game -> the mode's menu. */
	Activity modeMenu(int mode) {
		main = main != null ? main : AppDriver.start();
		// Two hops: buttonGame opens the game menu, then the mode slot opens that mode's menu.
		return click(click(main, R.id.buttonGame), mode);
	}

	/** A new game from the mode's menu, the filter question answered No. */
	ActivityGame newGame(Activity menu) {
		ActivityGame game = (ActivityGame) click(menu, NEW);
		// Answering No starts the game without opening the filter dialog.
		answer(game, ASK, BUTTON_NEGATIVE);
		return game;
	}

	/** Filter question Yes, the capitals box ticked, then OK or Cancel. */
	static void capitalsOnly(ActivityGame game, int button) {
		answer(game, ASK, BUTTON_POSITIVE);
		((CheckBox) dialog(game, "DFC").findViewById(R.id.checkBoxShowCountries)).setChecked(true);
		answer(game, "DFC", button);
		// filterQuestion shows the timer at 00:00:00 while the question is open, so a changed
		// timer is taken as the game having started with the new filter.
		AppDriver.waitFor(() -> !"00:00:00".equals(text(game, R.id.timerView)));
	}

	/** Waits for the search, the computer and the hint to be done. */
	static void settle(ActivityGame g) {
		// The play button must be enabled again and none of the three progress dialog tags may be
		// attached; only then are the list, the letter and the toasts final.
		AppDriver.waitFor(() -> g.findViewById(R.id.buttonPlayCity).isEnabled() && Arrays.asList("MDT", "CTDT", "CHTDT")
				.stream().allMatch(tag -> g.getSupportFragmentManager().findFragmentByTag(tag) == null));
	}

	/**
	 * An empty city is still submitted and settled; playTypedCity relies on this to check that no
	 * toast appears.
	 */
	static void play(ActivityGame g, String city) {
		((EditText) g.findViewById(R.id.editTextEnterCity)).setText(city);
		g.findViewById(R.id.buttonPlayCity).performClick();
		settle(g);
	}

	static String letter(ActivityGame g) {
		// After a move the input field holds the letter the next city must start with, e.g. "M"
		// after Amsterdam.
		return text(g, R.id.editTextEnterCity);
	}

	static String turn(ActivityGame g) {
		return text(g, R.id.textViewUsersTurn);
	}

	static View row(ActivityGame g, int i) {
		ListView list = g.findViewById(R.id.listViewPlayedCities);
		// The row view is built from the adapter with no view to reuse, so it doesn't depend on
		// the ListView having laid out its children.
		return list.getAdapter().getView(i, null, list);
	}

	/** The played list as "user: city" lines. */
	static String played(ActivityGame g) {
		// Each row adds "user: city" and a newline, e.g. "Player 1: Amsterdam (Netherlands)\n"; an
		// empty list gives "", which tests compare directly.
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < ((ListView) g.findViewById(R.id.listViewPlayedCities)).getCount(); i++) {
			out.append(((TextView) row(g, i).findViewById(R.id.textViewUser)).getText()).append(": ")
					.append(((TextView) row(g, i).findViewById(R.id.textViewPlayedCityName)).getText()).append('\n');
		}
		return out.toString();
	}

	static void menu(Activity a, int id) {
		// The options item is clicked through the shadow without opening the menu, then AppDriver
		// waits with a condition that is true at once.
		shadowOf(a).clickMenuItem(id);
		AppDriver.waitFor(() -> true);
	}

	String s(int id, Object... args) {
		return app.getString(id, args);
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	String query(String sql, String... args) {
		// game_data.db3 holds saved_games and the per-game game_cities tables; statistics are read
		// from app_settings.db3 through queryIn.
		return queryIn("game_data.db3", sql, args);
	}

	/** The first row of a query, its columns joined by '|'; null when there is none. */
	String queryIn(String file, String sql, String... args) {
		// Flags 0 open the file read-write, the same mode execIn uses.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(file).getPath(), null, 0);
				Cursor c = db.rawQuery(sql, args)) {
			String[] row = new String[c.getColumnCount()];
			// With no rows moveToFirst fails on the first pass, the array stays empty and the
			// count check returns null; otherwise the first row is joined, e.g. "USER|[0, 1]". A
			// NULL column comes out as the text "null".
			for (int i = 0; c.moveToFirst() && i < row.length; i++) {
				row[i] = c.getString(i);
			}
			return c.getCount() == 0 ? null : String.join("|", row);
		}
	}

	void execIn(String file, String sql, Object... args) {
		// Lets a test change stored game state behind the app's back, e.g. hint counts, filters or
		// played rows, before continuing the game.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(file).getPath(), null, 0)) {
			db.execSQL(sql, args);
		}
	}

	boolean savedFlag() {
		// The default true is returned when the key is absent; newComputerGame expects false after
		// a fresh game and saveGame expects true after a save.
		return app.getSharedPreferences("GO", 0).getBoolean("AKCG_LGSS", true);
	}

	/** A new game with the computer: empty list, timer at zero, its saved row and table. */
	@Test
	public void newComputerGame() {
		ActivityGame game = (ActivityGame) click(modeMenu(COMPUTER), NEW);
		assertEquals(s(R.string.button_game_with_comp), game.getTitle());
		assertEquals("00:00:00|" + TURN1 + "|", text(game, R.id.timerView) + "|" + turn(game) + "|" + played(game));
		// Seven columns in one row: mode, cities table, title, users, hints per user, over flag,
		// and the row count of the game's cities table, which is 0 before any move.
		assertEquals("COMPUTER|game_cities_COMPUTER_1|Last game|[0, 2]|3;3;|0|0", query("select game_mode, table_name, title,"
				+ " users_in_game, help_hit_counts, is_game_over, (select count(*) from game_cities_COMPUTER_1) from saved_games"));
		assertFalse(savedFlag());
	}

	/** Continue the last game (none yet: a new one): its cities, letter and time come back. */
	@Test
	public void continueLastGame() {
		Activity menu = modeMenu(COMPUTER);
		ActivityGame game = (ActivityGame) click(menu, CONTINUE);
		answer(game, ASK, BUTTON_NEGATIVE);
		// Continue with nothing saved yet asks the filter question like a new game;
		// help_hit_counts holds one count per user, each followed by ';'.
		assertEquals(TURN1 + "|3;3;", turn(game) + "|" + query("select help_hit_counts from saved_games"));
		play(game, "Amsterdam");
		// The game screen is paused before game_time is read, and the test expects a positive time
		// after that.
		opened.get(opened.size() - 1).pause();
		int seconds = Integer.parseInt(query("select game_time from saved_games"));
		ActivityGame again = (ActivityGame) click(menu, CONTINUE);
		settle(again);
		assertNull(again.getSupportFragmentManager().findFragmentByTag(ASK));
		assertTrue(played(again).startsWith("Player 1: Amsterdam (Netherlands)\nComputer: M"));
		assertEquals(played(game) + letter(game), played(again) + letter(again));
		// The timer restored on continue must start at the saved seconds or later.
		assertTrue(seconds > 0 && ((GameHelper) again.getDatabaseHelper()).timer.seconds >= seconds);

		// closed while the computer was thinking: on continue the computer plays
		execIn("game_data.db3", "delete from game_cities_COMPUTER_1 where user = 2");
		ActivityGame third = (ActivityGame) click(menu, CONTINUE);
		settle(third);
		assertTrue(played(third).matches("Player 1: Amsterdam \\(Netherlands\\)\nComputer: M[^\n]*\n"));
	}

	/** Load a chosen saved game (nothing without a choice); a language not installed gives a toast. */
	@Test
	public void loadSavedGame() {
		play(newGame(modeMenu(USERS)), "Berlin");
		Activity load = click(modeMenu(USERS), LOAD);
		ListView list = load.findViewById(R.id.listViewSavedGames);
		assertEquals("1|Last game", list.getCount() + "|" + ((TextView) list.getChildAt(0).findViewById(R.id.textViewTitle)).getText());
		// Load with no game chosen must not start any screen.
		load.findViewById(R.id.buttonLoadGame).performClick();
		assertNull(shadowOf(load).getNextStartedActivity());
		// Passing a null view and position 0 selects the first saved game for the next Load.
		list.performItemClick(null, 0, 0);
		ActivityGame loaded = (ActivityGame) click(load, R.id.buttonLoadGame);
		settle(loaded);
		assertEquals("Player 1: Berlin (Germany)\n|N|Turn: Player 2, hints left: 3", played(loaded) + "|" + letter(loaded) + "|" + turn(loaded));

		// The saved game now carries a Russian filter; loading it must fail with the toast that
		// its language is not downloaded.
		execIn("game_data.db3", "update saved_games set filter = ?", new CityFilter(Language.RUSSIAN).serialize());
		Activity load2 = click(modeMenu(USERS), LOAD);
		((ListView) load2.findViewById(R.id.listViewSavedGames)).performItemClick(null, 0, 0);
		load2.findViewById(R.id.buttonLoadGame).performClick();
		assertNull(shadowOf(load2).getNextStartedActivity());
		assertEquals(s(R.string.text_game_was_started_on_lang_that_now_not_downloaded, Language.RUSSIAN.toString()), toast());
	}

	/** Delete a saved game by the list's context menu; deleting the last row resets the saved flag and the choice. */
	@Test
	public void deleteSavedGame() {
		Activity menu = modeMenu(COMPUTER);
		menu(newGame(menu), R.id.menu_item_save_game);
		// The newest controller is the game whose menu opened the save dialog.
		answer((ActivityGame) opened.get(opened.size() - 1).get(), "DSGT", BUTTON_POSITIVE);
		newGame(menu);
		assertFalse(savedFlag());
		Activity load = click(menu, LOAD);
		ListView list = load.findViewById(R.id.listViewSavedGames);
		assertEquals(2, list.getCount());
		// Row 1 is selected first; the context menu's first item then deletes that row.
		list.performItemClick(null, 1, 1);
		list.showContextMenuForChild(list.getChildAt(1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppDriver.waitFor(() -> true);
		assertEquals(1, list.getCount());
		// The choice is reset after deleting, so Load starts nothing; one title and one
		// game_cities table remain.
		load.findViewById(R.id.buttonLoadGame).performClick();
		assertNull(shadowOf(load).getNextStartedActivity());
		assertEquals("Last game|1", query("select title, (select count(*) from sqlite_master where name like 'game_cities%') from saved_games"));
		assertTrue(savedFlag());
	}

	/** No starts the game at once; Yes opens the filter, OK applies it, Cancel keeps the old one. */
	@Test
	public void filterQuestion() {
		Activity menu = modeMenu(COMPUTER);
		ActivityGame game = (ActivityGame) click(menu, NEW);
		// The question's message text is the title string resource.
		assertEquals(s(R.string.dialog_create_filter_question_title), shadowOf(dialog(game, ASK)).getMessage().toString());
		assertEquals("00:00:00", text(game, R.id.timerView));
		capitalsOnly(game, BUTTON_POSITIVE);
		CityFilter stored = CityFilter.parse(query("select filter from saved_games"));
		assertTrue(stored.onlyCapitals);
		assertEquals(stored.serialize(), app.getSharedPreferences("GO", 0).getString("AKCG", null));
		assertEquals(View.VISIBLE, game.findViewById(R.id.filterSetLayout).getVisibility());
		// With capitals only, a non-capital is refused with the no-such-city-or-condition toast
		// rather than the plain unknown-city one.
		play(game, "Hamburg");
		assertEquals(s(R.string.text_no_such_city_or_condition, "Hamburg"), toast());

		ActivityGame other = newGame(menu);
		AppDriver.waitFor(() -> !"00:00:00".equals(text(other, R.id.timerView)));
		// A game started with No shows no filter panel.
		assertEquals(View.GONE, other.findViewById(R.id.filterSetLayout).getVisibility());
		capitalsOnly((ActivityGame) click(menu, NEW), BUTTON_NEGATIVE);
		// Cancel in the filter dialog keeps the previous game's filter, which had no capitals
		// condition.
		assertFalse(CityFilter.parse(query("select filter from saved_games")).onlyCapitals);
	}

	/** Typed cities join the list and set the next letter; the code's checks show their toasts. */
	@Test
	public void playTypedCity() {
		ActivityGame game = newGame(modeMenu(USERS));
		// Surrounding spaces and lowercase are accepted; the stored name is "Amsterdam
		// (Netherlands)" and the next letter is M.
		play(game, "  amsterdam ");
		assertEquals("Player 1: Amsterdam (Netherlands)\n|M", played(game) + "|" + letter(game));
		assertEquals(View.VISIBLE, row(game, 0).findViewById(R.id.imageCapital).getVisibility());
		// An empty input must show no toast at all, so the count of shown toasts is compared.
		int toasts = ShadowToast.shownToastCount();
		play(game, "");
		assertEquals(toasts, ShadowToast.shownToastCount());
		play(game, "Paris");
		// The arguments are the city, its first letter and the required letter; a refused city
		// leaves the letter at M.
		assertEquals(s(R.string.text_incorrect_first_letter, "Paris", 'P', 'M') + "|M", toast() + "|" + letter(game));
		play(game, "Mordor");
		assertEquals(s(R.string.text_no_such_city, "Mordor"), toast());
		((EditText) game.findViewById(R.id.editTextEnterCity)).setText("Moscow");
		((EditText) game.findViewById(R.id.editTextEnterCity)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle(game);
		// Warsaw is accepted once; the second identical entry is refused because every match of
		// that name was played, so the list holds Amsterdam, Moscow and Warsaw.
		play(game, "Warsaw");
		play(game, "Warsaw");
		assertEquals(s(R.string.text_all_matches_of_city_were_played, "Warsaw"), toast());
		assertEquals(3, played(game).split("\n").length);
	}

	/** Several cities of one name: Back plays none, a tap plays the chosen one. */
	@Test
	public void pickOneOfSameName() {
		ActivityGame game = newGame(modeMenu(USERS));
		play(game, "Santarem");
		// Cancelling the choice of same-name cities plays nothing.
		dialog(game, "SCDT").cancel();
		AppDriver.waitFor(() -> game.getSupportFragmentManager().findFragmentByTag("SCDT") == null);
		assertEquals("", played(game));
		play(game, "Santarem");
		AlertDialog choice = dialog(game, "SCDT");
		// Two matches are listed; position 1 is the Brazilian one.
		assertEquals("2|Santarem (Brazil)", choice.getListView().getCount() + "|" + choice.getListView().getItemAtPosition(1));
		shadowOf(choice).clickOnItem(1);
		settle(game);
		assertEquals("Player 1: Santarem (Brazil)\n|M", played(game) + "|" + letter(game));
	}

	/** A recognised city is submitted like a typed one; an unknown one gets its toast. */
	@Test
	public void voiceInput() {
		// A resolvable activity for the speech action is registered so the game finds a
		// recognizer; the package name only has to be non-empty.
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = recognizer.activityInfo.name = "voice.Recognizer";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		ActivityGame game = newGame(modeMenu(USERS));
		ActivityController<?> controller = opened.get(opened.size() - 1);
		for (String said : new String[] { "lisbon", "nowhere" }) {
			game.findViewById(R.id.imageButtonSpeach).performClick();
			Intent asked = shadowOf(game).getNextStartedActivityForResult().intent;
			assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
			// The result is delivered between pause and resume, as when a started activity
			// returns.
			controller.pause();
			shadowOf(game).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
					RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(said, said + "e"))));
			controller.resume();
			settle(game);
		}
		// Lisbon joins the list and leaves N; "nowhere" changes nothing and only shows its toast.
		assertEquals("Player 1: Lisbon (Portugal)\n|N", played(game) + "|" + letter(game));
		assertEquals(s(R.string.error_toast_incorrect_recognition_or_town_not_found, "nowhere"), toast());
	}

	/** The computer answers on the letter the user's city left; the user's statistics count it. */
	@Test
	public void computerAnswers() {
		ActivityGame game = newGame(modeMenu(COMPUTER));
		play(game, "Madrid");
		String city = played(game).split("\n")[1];
		// The computer answers with a city on D, the last letter of Madrid.
		assertTrue(played(game), city.startsWith("Computer: D"));
		city = city.substring(0, city.indexOf(" ("));
		// After the computer's reply the required letter is the last character of its city,
		// upper-cased, and the turn is back with Player 1.
		assertEquals(city.substring(city.length() - 1).toUpperCase() + "|" + TURN1, letter(game) + "|" + turn(game));
		// Row 2 of the game's table belongs to user 2, the computer, and records the letter D it
		// had to play.
		assertEquals("2|D", query("select user, letter from game_cities_COMPUTER_1 where _id = 2"));
		// Statistics of user 0: one game, one city, 3 hints given and none used; [M] matches the
		// first letter of Madrid.
		assertEquals("1|1|3|0|[M]", queryIn("app_settings.db3", "select played_games, played_towns, was_hints, used_hints,"
				+ " letters from achievements, user_used_letters where achievements._id = 0 and user_id = 0"));
	}

	/** Two users on one device take turns, each with own hints. */
	@Test
	public void usersTakeTurns() {
		ActivityGame game = newGame(modeMenu(USERS));
		assertEquals(s(R.string.button_game_with_user), game.getTitle());
		// The users list differs by mode: [0, 1] here against [0, 2] with the computer.
		assertEquals("USER|[0, 1]|" + TURN1, query("select game_mode, users_in_game from saved_games") + "|" + turn(game));
		play(game, "Omsk");
		assertEquals("Turn: Player 2, hints left: 3|K", turn(game) + "|" + letter(game));
		// Player 2 uses a hint; it plays a city on K for that player and the turn returns to
		// Player 1, so only the second count drops, giving "3;2;".
		menu(game, R.id.menu_item_help_from_comp);
		settle(game);
		assertEquals(TURN1 + "|3;2;", turn(game) + "|" + query("select help_hit_counts from saved_games"));
		assertTrue(played(game), played(game).matches("Player 1: Omsk \\(Russia\\)\nPlayer 2: K[^\n]*\n"));
	}

	/** A hint plays a city for the user; with no hints left a toast says so. */
	@Test
	public void hintPlaysCityForUser() {
		Activity menu = modeMenu(COMPUTER);
		ActivityGame game = newGame(menu);
		menu(game, R.id.menu_item_help_from_comp);
		settle(game);
		assertTrue(played(game), played(game).matches("Player 1: [^\n]*\nComputer: [^\n]*\n"));
		// The first row of the join pairs the saved game with its first played city, which the
		// hint marked PlayedByHint.
		assertEquals("Turn: Player 1, hints left: 2|2;3;|PlayedByHint", turn(game) + "|"
				+ query("select help_hit_counts, user_action from saved_games, game_cities_COMPUTER_1"));
		assertEquals("1", queryIn("app_settings.db3", "select used_hints from achievements where _id = 0"));

		// Setting Player 1's count to 0 in the file and continuing shows the reloaded game honours
		// it.
		execIn("game_data.db3", "update saved_games set help_hit_counts = '0;3;'");
		ActivityGame again = (ActivityGame) click(menu, CONTINUE);
		settle(again);
		menu(again, R.id.menu_item_help_from_comp);
		assertEquals(s(R.string.text_toast_no_more_help_hit), toast());
		assertEquals(played(game), played(again));
	}

	/** The game ends when the next letter has no cities left; later input only shows game over. */
	@Test
	public void gameOver() {
		ActivityGame game = newGame(modeMenu(USERS));
		play(game, "Warsaw");
		// Wroclaw uses up the cities on W, so the game ends and is_game_over becomes 1.
		play(game, "Wroclaw");
		String over = s(R.string.text_game_over, 'W');
		assertEquals(over + "|1", toast() + "|" + query("select is_game_over from saved_games"));
		ShadowToast.reset();
		((EditText) game.findViewById(R.id.editTextEnterCity)).setText("Wxyz");
		// Any later input, even a made-up name, only repeats the game-over toast and adds no row.
		game.findViewById(R.id.buttonPlayCity).performClick();
		assertEquals(over, toast());
		assertEquals(2, played(game).split("\n").length);
	}

	/** Save the game under a name; an empty name gives the default title; a saved game stays listed. */
	@Test
	public void saveGame() {
		Activity menu = modeMenu(COMPUTER);
		ActivityGame game = newGame(menu);
		menu(game, R.id.menu_item_save_game);
		EditText name = dialog(game, "DSGT").findViewById(R.id.editTextSavedGameTitle);
		// The save dialog offers "Last game" as the title.
		assertEquals("Last game", name.getText().toString());
		name.setText("Trip");
		answer(game, "DSGT", BUTTON_POSITIVE);
		assertEquals(s(R.string.text_game_saved) + "|Trip", toast() + "|" + query("select title from saved_games"));
		assertTrue(savedFlag());

		menu(game, R.id.menu_item_save_game);
		((EditText) dialog(game, "DSGT").findViewById(R.id.editTextSavedGameTitle)).setText("");
		answer(game, "DSGT", BUTTON_POSITIVE);
		// An empty title is replaced by the default title formatted with 1.
		assertEquals(s(R.string.default_save_game_title, 1), query("select title from saved_games"));
		newGame(menu);
		// A new game adds its own row, so the saved one stays and there are two.
		assertEquals("2", query("select count(*) from saved_games"));
	}

	/** Give up: the game is deleted and a new one starts. */
	@Test
	public void giveUp() {
		ActivityGame game = newGame(modeMenu(COMPUTER));
		play(game, "Amsterdam");
		menu(game, R.id.menu_delete_game_and_start_new);
		assertEquals(s(R.string.text_question_delete_game_or_not), shadowOf(dialog(game, "DDQ")).getMessage().toString());
		answer(game, "DDQ", BUTTON_POSITIVE);
		// After giving up, the saved rows and the game_cities tables add up to zero.
		assertEquals("0", query("select (select count(*) from saved_games) + count(*) from sqlite_master where name like 'game_cities%'"));
		// The old game screen starts the fresh one, which again asks the filter question.
		ActivityGame fresh = (ActivityGame) open(AppDriver.nextStarted(game));
		answer(fresh, ASK, BUTTON_NEGATIVE);
		assertEquals("", played(fresh));
		// The fresh game reuses the first table name and starts with full hints.
		assertEquals("game_cities_COMPUTER_1|3;3;", query("select table_name, help_hit_counts from saved_games"));
	}

	/** The game's statistics: none without cities; turns, time, letters, capitals and countries. */
	@Test
	public void gameStatistics() {
		ActivityGame game = newGame(modeMenu(COMPUTER));
		menu(game, R.id.menu_item_statistic);
		String empty = AppDriver.screen(open(AppDriver.nextStarted(game)));
		// Before any city the statistics screen shows only the no-statistic text.
		assertTrue(empty, empty.contains(s(R.string.text_no_statistic)));

		play(game, "Amsterdam");
		menu(game, R.id.menu_item_statistic);
		Activity stats = open(AppDriver.nextStarted(game));
		// Amsterdam and the computer's reply make two turns and two of 26 letters; Amsterdam
		// counts as one capital for Player 1.
		assertEquals("2|" + s(R.string.played_letters_from_alphabet, 2, 26) + "|" + s(R.string.text_capital_by_user, "Player 1", 1),
				text(stats, R.id.turnCountNum) + "|" + text(stats, R.id.lettersCount) + "|" + text(stats, R.id.capitalCount1));
		// Time reads as seconds, with minutes in front once a minute has passed.
		assertTrue(text(stats, R.id.gameTime), text(stats, R.id.gameTime).matches("(\\d+ min, )?\\d+ s"));
		ExpandableListAdapter countries = ((ExpandableListView) stats.findViewById(R.id.countries1)).getExpandableListAdapter();
		LabeledValue share = (LabeledValue) countries.getChild(0, 0);
		// Player 1's only city is Dutch, so the country group holds Netherlands at 100 %.
		assertEquals(s(R.string.text_countries_statistic, "Player 1") + "|Netherlands|100 %",
				countries.getGroup(0) + "|" + share.getValue() + "|" + share.getLabel());
	}

	/** The filter panel opens a popup with the conditions. */
	@Test
	public void filterConditionsPopup() {
		ActivityGame game = (ActivityGame) click(modeMenu(USERS), NEW);
		capitalsOnly(game, BUTTON_POSITIVE);
		game.findViewById(R.id.filterSetLayout).performClick();
		// The popup holds the warning title and, on the next line, the description of the capitals
		// condition.
		TextView popup = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.textViewPopupWarning);
		assertEquals(s(R.string.text_warning_about_conditions_title) + "\n" + s(R.string.text_select_only_capitals_desc),
				popup.getText().toString());
	}
}
