/*
 * Robolectric tests that drive the app from the main screen into timed games, then check the
 * screen text, the one saved timed game in GameSessionStore and the per-difficulty top results in
 * AppSettingsDatabase. The helpers build on each other: timedMenu walks to the level menu,
 * startTimed picks a level, open turns each started intent into a running activity, and play or
 * backAnswer act on the game. Every game controller that open builds is kept in games, so tearDown
 * can close it after the test. setUp calls AppDriver.reset before each test, and each test then
 * builds up its own state.
 */
package com.jalmezo.towngamehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalmezo.towngamehelper.AppDriver.text;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmezo.towngamehelper.db.AppSettingsDatabase;
import com.jalmezo.towngamehelper.db.GameSessionStore;
import com.jalmezo.towngamehelper.gui.ActivityGame;
import com.jalmezo.towngamehelper.gui.ActivityMain;
import com.jalmezo.towngamehelper.gui.ActivityMenu;
import com.jalmezo.towngamehelper.gui.ActivityResultsList;
import com.jalmezo.towngamehelper.gui.ActivityTimeGameEnd;
import com.jalmezo.towngamehelper.helpers.GameHelper;
import com.jalmezo.towngamehelper.helpers.ScoreCounter;
import com.jalmezo.towngamehelper.types.CityRow;
import com.jalmezo.towngamehelper.types.Difficulty;
import com.jalmezo.towngamehelper.types.GameRecord;
import com.jalmezo.towngamehelper.types.PlayerType;
import com.jalmezo.towngamehelper.types.RankedName;

/** Timed game and results. */
@RunWith(RobolectricTestRunner.class)
public class TimedGameTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers of game screens, filled by open and by exitQuestionSurvivesRestore; index 0 is
	 * the first game a test opened, which backAsksAndYesEndsGame and exitQuestionSurvivesRestore
	 * rely on.
	 */
	private final List<ActivityController<?>> games = new ArrayList<>();

	@Before
	public void setUp() {
		AppDriver.reset();
	}

	/** Destroying a game screen cancels its countdown thread, as the system would after finish(). */
	@After
	public void tearDown() {
		for (ActivityController<?> game : games) {
			// The controller goes through pause and stop before destroy, so the lifecycle runs in
			// its usual order.
			game.pause().stop().destroy();
		}
	}

	/** Opens the screen the activity started last. */
	private Activity open(Activity from) {
		// nextStarted gives the intent that from started last, and build makes a controller for
		// it; only ActivityGame controllers go into games for tearDown.
		ActivityController<? extends Activity> c = AppDriver.build(AppDriver.nextStarted(from));
		if (c.get() instanceof ActivityGame) {
			games.add(c);
		}
		return c.get();
	}

	/** Main -> Game -> time game slot. */
	private ActivityMenu timedMenu() {
		ActivityMain main = AppDriver.start();
		main.findViewById(R.id.buttonGame).performClick();
		Activity gameMenu = open(main);
		gameMenu.findViewById(R.id.textViewChose1).performClick();
		// The cast holds only if the timed slot starts an ActivityMenu; any other screen fails
		// here with a ClassCastException.
		return (ActivityMenu) open(gameMenu);
	}

	/** Types a name and picks a level: slot 2 easy, 3 medium, 4 hard. */
	private ActivityGame startTimed(ActivityMenu menu, String name, int slot) {
		((TextView) menu.findViewById(R.id.userName)).setText(name);
		menu.findViewById(slot).performClick();
		return (ActivityGame) open(menu);
	}

	/**
	 * getDeclaredField looks only at the owner's own class, not its superclasses; any reflection
	 * failure becomes an AssertionError, so the test fails without a checked exception.
	 */
	private static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private GameRecord timedGame() {
		// The store is closed before the assertion, so it is not left open when the count is
		// wrong.
		GameSessionStore store = GameSessionStore.open(PlayerType.COMPUTER_TIME_GAME, app);
		GameRecord[] saved = store.getSavedGames();
		store.close();
		// Exactly one record is expected; because timedGameStartsAtEachLevel checks this after
		// each of its three games, a new timed game must leave one saved record, not add another.
		assertEquals(1, saved.length);
		return saved[0];
	}

	private static void play(ActivityGame game, String city, int rows) {
		((TextView) game.findViewById(R.id.editTextEnterCity)).setText(city);
		game.findViewById(R.id.buttonPlayCity).performClick();
		ListView list = (ListView) game.findViewById(R.id.listViewPlayedCities);
		// rows counts every played city, so play(game, "berlin", 2) waits for the typed city and
		// one more row, and also for the play button to be enabled again before the test goes on.
		AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows
				&& game.findViewById(R.id.buttonPlayCity).isEnabled());
	}

	/** Back -> the exit question -> Yes (or No). */
	private static void backAnswer(ActivityGame game, int button) {
		game.onBackPressed();
		// The button is a DialogInterface constant, such as BUTTON_POSITIVE for Yes or
		// BUTTON_NEGATIVE for No.
		AppDriver.answer(game, "AskAboutGameExit", button);
	}

	private static List<RankedName> results(Difficulty difficulty) {
		// Reads the top list of the given level from the shared settings database, so scores saved
		// by a game show up here.
		return AppSettingsDatabase.getInstance(RuntimeEnvironment.getApplication()).difficultyTables.get(difficulty)
				.getTopResults();
	}

	/** Each level stores the typed name and starts a countdown game with its time and countries. */
	@Test
	public void timedGameStartsAtEachLevel() {
		ActivityMenu menu = timedMenu();
		// Before any typing, the name field holds the default "Player 1".
		assertEquals("Player 1", text(menu, R.id.userName));
		String[] names = { "Ann", "Bob", "Cy" };
		// The game lengths are 3, 5 and 7 minutes.
		int[] seconds = { 180, 300, 420 };
		String[] countries = { "", "[1, 2, 3, 4, 5, 6]", "[7, 8, 9, 10, 11, 12]" };
		// 180 s first shows 00:03:00; after the first tick it reads 00:02:59. The prefix "00:02:5"
		// matches 00:02:50 to 00:02:59, so the countdown has started and run at most ten seconds.
		String[] shown = { "00:02:5", "00:04:5", "00:06:5" };
		int[] slots = { R.id.textViewChose2, R.id.textViewChose3, R.id.textViewChose4 };
		// level indexes Difficulty.values(), and the check on record.difficulty below ties 0, 1
		// and 2 to easy, medium and hard.
		for (int level = 0; level < 3; level++) {
			ActivityGame game = startTimed(menu, names[level], slots[level]);
			String prefix = shown[level];
			AppDriver.waitFor(() -> text(game, R.id.timerView).startsWith(prefix));
			assertEquals(names[level], AppSettingsDatabase.getInstance(app).getUser(0).userName);
			assertTrue(text(game, R.id.textViewUsersTurn).contains(names[level]));
			assertEquals(app.getString(R.string.score_count, 0), text(game, R.id.scoreView));
			GameRecord record = timedGame();
			assertEquals(Difficulty.values()[level], record.difficulty);
			assertEquals(seconds[level], record.gameTime);
			// substring(1) drops the first character of the serialized filter. For example, easy
			// must give "@false@en" and medium "[1, 2, 3, 4, 5, 6]@false@en".
			assertEquals(countries[level] + "@false@en", record.filter.serialize().substring(1));
			assertEquals("[0, 2]", record.playerIds.toString());
			// Easy has no warning text to check; medium and hard must each show their own
			// conditions string.
			if (level > 0) {
				assertEquals(app.getString(level == 1 ? R.string.time_game_medium_conditions
						: R.string.time_game_hard_conditions), text(game, R.id.textWarning));
			}
			// no filter question for a timed game
			assertNull(game.getSupportFragmentManager().findFragmentByTag("DAACFDOR"));
		}
	}

	/** The "?" marks of the timed menu, each 40dp wide. */
	private List<View> marks(ActivityMenu menu) {
		// Only direct children of menuParent are scanned, so a "?" nested in another group would
		// not count.
		ViewGroup parent = (ViewGroup) menu.findViewById(R.id.menuParent);
		List<View> marks = new ArrayList<>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof TextView && "?".equals(((TextView) child).getText().toString())) {
				marks.add(child);
				// 40dp in pixels is density times 40, cut to an int; at density 1.5 that is 60.
				assertEquals((int) (40 * app.getResources().getDisplayMetrics().density), child.getLayoutParams().width);
			}
		}
		// One mark per level.
		assertEquals(3, marks.size());
		return marks;
	}

	/** Each "?" beside a level (40dp wide, upright or on its side) shows that level's description; tapping the text closes it. */
	@Test
	public void questionMarksDescribeLevels() {
		ActivityMenu menu = timedMenu();
		List<View> marks = marks(menu);
		int[] descriptions = { R.string.easy_description, R.string.medium_description, R.string.hard_description };
		for (int i = 0; i < 3; i++) {
			marks.get(i).performClick();
			// The dialog fragment is looked up again after waiting, because a fragment transaction
			// need not finish during performClick.
			AppDriver.waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("DIALOG_QUESTION") != null);
			DialogFragment info = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("DIALOG_QUESTION");
			TextView description = (TextView) info.getDialog().findViewById(R.id.description);
			assertEquals(app.getString(descriptions[i]), description.getText().toString());
			description.performClick();
			// The test waits for the dialog to go before the next mark, so the next lookup cannot
			// find the old dialog.
			AppDriver.waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("DIALOG_QUESTION") == null);
		}
		// A new menu is built from the same intent after the switch to landscape, so marks checks
		// the landscape layout too (the "on its side" case).
		RuntimeEnvironment.setQualifiers("+land");
		marks(Robolectric.buildActivity(ActivityMenu.class, menu.getIntent()).setup().get());
	}

	/**
	 * A played city scores (letters + turn) x level factor x 2 for a capital; at zero the game
	 * ends, stores the result in all_results_MEDIUM and the end screen shows the score as a new best.
	 */
	@Test
	public void scoreCountdownAndEndAtZero() {
		ActivityGame game = startTimed(timedMenu(), "Bob", R.id.textViewChose3);
		play(game, "berlin", 2);
		// Berlin, capital, turn 1, medium: (6 + 1) x 2 x 2
		assertEquals(app.getString(R.string.score_count, 28), text(game, R.id.scoreView));

		// The private controller field is read by reflection to reach its countdown timer.
		GameHelper controller = (GameHelper) field(game, "controller");
		Intent[] end = new Intent[1];
		// On each check, remaining time above 1 s is cut to 1, so the countdown soon reaches zero;
		// the loop ends once the game has started the next screen. The intent is kept in a
		// one-element array because a lambda cannot assign a local variable.
		AppDriver.waitFor(() -> {
			if (controller.timer.seconds > 1) {
				controller.timer.seconds = 1;
			}
			return (end[0] = shadowOf(game).getNextStartedActivity()) != null;
		});
		assertEquals("00:00:00", text(game, R.id.timerView));
		// the last ten seconds blink, red on even seconds
		assertEquals(R.drawable.menu_button_red,
				shadowOf(game.findViewById(R.id.timerView).getBackground()).getCreatedFromResId());
		// At zero the game finishes itself, marks the saved record finished and stores Bob's 28 as
		// the only medium result.
		assertTrue(game.isFinishing());
		assertTrue(timedGame().finished);
		List<RankedName> stored = results(Difficulty.MEDIUM);
		assertEquals(1, stored.size());
		assertEquals("Bob", stored.get(0).name);
		assertEquals(28, stored.get(0).rank);

		// The end screen is built from the captured intent; its newBest is visible because the
		// medium table held nothing before.
		Activity endScreen = Robolectric.buildActivity(ActivityTimeGameEnd.class, end[0]).setup().get();
		assertEquals("28", text(endScreen, R.id.scoreCount));
		assertEquals("Medium", text(endScreen, R.id.diffValue));
		assertEquals(View.VISIBLE, endScreen.findViewById(R.id.newBest).getVisibility());
	}

	/**
	 * Back asks; No plays on, Yes (also after the screen is rotated) ends the game as at zero
	 * (a zero score is neither stored nor a best).
	 */
	@Test
	public void backAsksAndYesEndsGame() {
		ActivityGame first = startTimed(timedMenu(), "Ann", R.id.textViewChose2);
		// No must leave the game running and start no other screen.
		backAnswer(first, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(first.isFinishing());
		assertNull(shadowOf(first).getNextStartedActivity());

		first.onBackPressed();
		// recreate stands for a rotation: the question asked on the old instance is answered on
		// the new one.
		ActivityGame game = (ActivityGame) games.get(0).recreate().get();
		AppDriver.answer(game, "AskAboutGameExit", DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		Intent end = shadowOf(game).getNextStartedActivity();
		assertEquals(ActivityTimeGameEnd.class.getName(), end.getComponent().getClassName());
		assertTrue(timedGame().finished);
		// The game ended with 0 points, and nothing is stored for easy.
		assertTrue(results(Difficulty.EASY).isEmpty());
		Activity endScreen = Robolectric.buildActivity(ActivityTimeGameEnd.class, end).setup().get();
		assertEquals("0", text(endScreen, R.id.scoreCount));
		assertEquals(View.GONE, endScreen.findViewById(R.id.newBest).getVisibility());
	}

	/** The exit question comes back when the system rebuilds the game screen from its saved state. */
	@Test
	public void exitQuestionSurvivesRestore() {
		ActivityGame game = startTimed(timedMenu(), "Ann", R.id.textViewChose2);
		game.onBackPressed();
		AppDriver.dialog(game, "AskAboutGameExit");
		Bundle state = new Bundle();
		// The state is saved while the exit question shows. The screen rebuilt from it is added to
		// games, so tearDown closes both.
		games.get(0).saveInstanceState(state);
		games.add(Robolectric.buildActivity(ActivityGame.class, game.getIntent()).setup(state));
		ActivityGame restored = (ActivityGame) games.get(1).get();
		assertEquals(app.getString(R.string.exit_game_question),
				shadowOf(AppDriver.dialog(restored, "AskAboutGameExit")).getMessage().toString());
		AppDriver.answer(restored, "AskAboutGameExit", DialogInterface.BUTTON_POSITIVE);
		assertTrue(restored.isFinishing());
	}

	/** The end screen's again, to menu and to results, each closing the end screen. */
	@Test
	public void afterGameAgainMenuResults() {
		ActivityGame game = startTimed(timedMenu(), "Ann", R.id.textViewChose4);
		// Yes on the hard level ends the game at once, with the same end-screen intent as a
		// countdown to zero.
		backAnswer(game, DialogInterface.BUTTON_POSITIVE);
		Intent end = shadowOf(game).getNextStartedActivity();

		// The one end intent is used three times, once per button, because each button finishes
		// the end screen it was pressed on.
		Activity endScreen = Robolectric.buildActivity(ActivityTimeGameEnd.class, end).setup().get();
		endScreen.findViewById(R.id.again).performClick();
		assertTrue(endScreen.isFinishing());
		ActivityGame again = (ActivityGame) open(endScreen);
		GameRecord record = timedGame();
		// Again starts a new game at the same level; the saved record is the new, unfinished one.
		assertFalse(record.finished);
		assertEquals(Difficulty.HARD, record.difficulty);
		assertEquals(app.getString(R.string.button_time_game), again.getTitle().toString());

		endScreen = Robolectric.buildActivity(ActivityTimeGameEnd.class, end).setup().get();
		endScreen.findViewById(R.id.toMenu).performClick();
		assertTrue(endScreen.isFinishing());
		Activity menu = open(endScreen);
		// The test expects the ActivityMenu opened from the end screen to be finishing already.
		assertTrue(menu instanceof ActivityMenu && menu.isFinishing());

		endScreen = Robolectric.buildActivity(ActivityTimeGameEnd.class, end).setup().get();
		endScreen.findViewById(R.id.toResults).performClick();
		assertTrue(endScreen.isFinishing());
		Activity results = open(endScreen);
		assertTrue(results instanceof ActivityResultsList);
		// The results screen opens on the tab of the level just played, shown by hardTab's pressed
		// colour.
		assertEquals(app.getResources().getColor(R.color.color_pressed),
				((TextView) results.findViewById(R.id.hardTab)).getCurrentTextColor());
	}

	/** Results from the main screen open at easy (empty view); the medium tab lists its top 10, best first. */
	@Test
	public void resultsPerDifficultyWithTabs() {
		ActivityMain main = AppDriver.start();
		// Twelve medium results, P1 to P12, with ranks 10 to 120.
		for (int i = 1; i <= 12; i++) {
			AppSettingsDatabase.getInstance(app).difficultyTables.get(Difficulty.MEDIUM)
					.insertItem(new RankedName("P" + i, i * 10));
		}
		main.findViewById(R.id.buttonResults).performClick();
		Activity results = open(main);
		ListView list = (ListView) results.findViewById(R.id.resultsList);
		// Easy is empty, so the empty view shows and the list gets no adapter.
		assertEquals(View.VISIBLE, results.findViewById(R.id.noResultsLayout).getVisibility());
		assertNull(list.getAdapter());
		int pressed = app.getResources().getColor(R.color.color_pressed);
		assertEquals(pressed, ((TextView) results.findViewById(R.id.easyTab)).getCurrentTextColor());

		results.findViewById(R.id.mediumTab).performClick();
		assertEquals(View.GONE, results.findViewById(R.id.noResultsLayout).getVisibility());
		assertEquals(pressed, ((TextView) results.findViewById(R.id.mediumTab)).getCurrentTextColor());
		assertTrue(pressed != ((TextView) results.findViewById(R.id.easyTab)).getCurrentTextColor());
		ListAdapter adapter = list.getAdapter();
		// Only ten of the twelve rows are listed.
		assertEquals(10, adapter.getCount());
		View top = adapter.getView(0, null, list);
		assertEquals("1. P12", ((TextView) top.findViewById(R.id.positionAndName)).getText().toString());
		assertEquals("120", ((TextView) top.findViewById(R.id.result)).getText().toString());
		View last = adapter.getView(9, null, list);
		// Ranks run down from 120, so row 9 is P3 (30), and P1 and P2 fall out.
		assertEquals("10. P3", ((TextView) last.findViewById(R.id.positionAndName)).getText().toString());
	}

	/** Play on the results screen starts a timed game at the chosen tab's level. */
	@Test
	public void playFromResults() {
		ActivityMain main = AppDriver.start();
		main.findViewById(R.id.buttonResults).performClick();
		Activity results = open(main);
		results.findViewById(R.id.hardTab).performClick();
		// Play finishes the results screen and starts a timed game at the level of the selected
		// tab.
		results.findViewById(R.id.playGame).performClick();
		assertTrue(results.isFinishing());
		ActivityGame game = (ActivityGame) open(results);
		AppDriver.waitFor(() -> text(game, R.id.timerView).startsWith("00:06:5"));
		GameRecord record = timedGame();
		assertEquals(Difficulty.HARD, record.difficulty);
		assertEquals(420, record.gameTime);
	}

	/**
	 * Score rules: text from " (" on is not counted, a non-capital counts once, scores add up; only
	 * a score above the stored best is a new best.
	 */
	@Test
	public void scoreRules() {
		// Hard's stored best is 42, so any score above 42 counts as a new best.
		AppSettingsDatabase.getInstance(app).difficultyTables.get(Difficulty.HARD).insertItem(new RankedName("Old", 42));
		TextView view = new TextView(app);
		// The counter starts at a score of 0 at the hard level, whose factor is 3.
		ScoreCounter counter = new ScoreCounter("Ann", 0, Difficulty.HARD, view, app);
		CityRow paris = new CityRow();
		paris.title = "Paris (TX)";
		counter.addCityScore(paris, 4);
		// (5 + 4) x 3
		assertEquals(27, counter.getScore());
		CityRow capital = new CityRow();
		capital.title = "Rome";
		capital.isCapital = true;
		counter.addCityScore(capital, 0);
		// 27 + 4 x 3 x 2 = 51
		assertEquals(51, counter.getScore());
		// 51 is above the stored 42.
		assertTrue(counter.isNewRecord());
		counter.save();
		assertEquals(51, results(Difficulty.HARD).get(0).rank);
		assertEquals("Ann", results(Difficulty.HARD).get(0).name);
		// A counter starting at 51 after 51 was saved equals the best, so it is not a new best.
		assertFalse(new ScoreCounter("Bea", 51, Difficulty.HARD, view, app).isNewRecord());
	}
}
