package com.jalmezo.towngamehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.jalmezo.towngamehelper.db.GameDataDatabase;
import com.jalmezo.towngamehelper.gui.ActivityGameHelper;
import com.jalmezo.towngamehelper.gui.ActivityItemInfo;
import com.jalmezo.towngamehelper.gui.ActivityMain;
import com.jalmezo.towngamehelper.gui.ActivityMenu;
import com.jalmezo.towngamehelper.helpers.LocalDatabaseHelper;
import com.jalmezo.towngamehelper.types.CityFilter;
import com.jalmezo.towngamehelper.types.Language;
import com.jalmezo.towngamehelper.types.PlayedCity;
import com.jalmezo.towngamehelper.types.PlayedState;

/** The game helper, started from ActivityMain -> Game helper (portrait: slot 1 continue, slot 2 new). */
@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {

	private static final int CONTINUE = R.id.textViewChose1, NEW = R.id.textViewChose2;

	private ActivityMain main;
	private ActivityController<?> controller;
	private ActivityGameHelper helper;

	@Before
	public void setUp() {
		AppDriver.reset();
		main = AppDriver.start();
	}

	/** Leaves the open helper screen (Back) and opens the helper again from the main screen. */
	private void open(int slot) {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		main.findViewById(R.id.buttonGameHelperMode).performClick();
		ActivityMenu menu = AppDriver.open(main);
		menu.findViewById(slot).performClick();
		controller = AppDriver.build(AppDriver.nextStarted(menu));
		helper = (ActivityGameHelper) controller.get();
		AppDriver.waitFor(() -> true);
	}

	private DialogFragment dialog(String tag) {
		return (DialogFragment) helper.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Presses an AlertDialog button of the dialog under tag and waits for the letter counts. */
	private void press(String tag, int button) {
		AppDriver.answer(helper, tag, button);
		AppDriver.waitFor(() -> dialog("ProgressDialogFragment") == null);
	}

	/** New session, filter question answered No. */
	private void newSession() {
		open(NEW);
		press("DAACFDOR", AlertDialog.BUTTON_NEGATIVE);
	}

	private String count(char letter) {
		GridView grid = helper.findViewById(R.id.gridviewLetters);
		TextView cell = grid.getChildAt(letter - 'A').findViewById(R.id.textViewLettersCount);
		return cell.getText().toString();
	}

	/** Taps the letter's cell; returns the suggested "City (Country)", or null when no dialog opens. */
	private String tap(char letter) {
		GridView grid = helper.findViewById(R.id.gridviewLetters);
		grid.performItemClick(grid.getChildAt(letter - 'A'), letter - 'A', 0);
		AppDriver.waitFor(() -> true);
		return dialog("SuggestionDialog") == null ? null : suggested();
	}

	private String suggested() {
		return ((TextView) dialog("SuggestionDialog").getDialog().findViewById(R.id.textViewTownInfoSuggestWin)).getText().toString();
	}

	private void click(int id) {
		dialog("SuggestionDialog").getDialog().findViewById(id).performClick();
		AppDriver.waitFor(() -> true);
	}

	private static List<PlayedCity> history() {
		GameDataDatabase db = new GameDataDatabase(RuntimeEnvironment.getApplication());
		List<PlayedCity> played = db.getPlayedCities();
		db.close();
		return played;
	}

	/** A new session asks about the filter and clears the history the last session left. */
	@Test
	public void newSessionClearsHistoryAndAsksForFilter() {
		newSession();
		assertEquals("1", count('C'));
		assertEquals("Cologne (Germany)", tap('C'));
		click(R.id.buttonAcceptTown);
		assertEquals(1, history().size());

		open(NEW);
		assertNotNull(dialog("DAACFDOR"));
		assertEquals(0, history().size());
		press("DAACFDOR", AlertDialog.BUTTON_NEGATIVE);
		assertEquals("1", count('C'));
		assertEquals("6", count('M'));
	}

	/** Continue keeps the played cities and the filter (capitals only) of the last session. */
	@Test
	public void continueKeepsPlayedCitiesAndFilter() {
		open(NEW);
		press("DAACFDOR", AlertDialog.BUTTON_POSITIVE);
		((CheckBox) dialog("DFC").getDialog().findViewById(R.id.checkBoxShowCountries)).setChecked(true);
		press("DFC", AlertDialog.BUTTON_POSITIVE);
		assertEquals("2", count('M'));
		String first = tap('M');
		click(R.id.buttonAcceptTown);

		open(CONTINUE);
		assertNull(dialog("DAACFDOR"));
		assertEquals(View.VISIBLE, helper.findViewById(R.id.filterSetLayout).getVisibility());
		assertEquals("1", count('M'));
		assertEquals("0", count('N'));
		String second = tap('M');
		assertTrue(Arrays.asList("Moscow (Russia)", "Madrid (Spain)").contains(second));
		assertNotEquals(first, second);
		assertEquals(1, history().size());
	}

	/** Tapping a letter suggests a city on that letter. */
	@Test
	public void letterTapSuggestsCity() {
		newSession();
		assertTrue(Arrays.asList("Dresden (Germany)", "Da Nang (Vietnam)").contains(tap('D')));
		assertTrue(dialog("SuggestionDialog").getDialog().isShowing());
	}

	/** Accepting stores the city as played, the letter's count drops and the dialog closes. */
	@Test
	public void acceptCountsCityAsPlayed() {
		newSession();
		assertEquals("2", count('D'));
		tap('D');
		click(R.id.buttonAcceptTown);
		assertNull(dialog("SuggestionDialog"));
		assertEquals("1", count('D'));
		List<PlayedCity> played = history();
		assertEquals(1, played.size());
		assertTrue(Arrays.asList(13, 60).contains(played.get(0).cityId));
		assertEquals(PlayedState.Played, played.get(0).playState);
	}

	/** Skip shows the other city in the same dialog; when none is left the dialog closes with the game-over text. */
	@Test
	public void skipSuggestsAnotherCity() {
		newSession();
		String first = tap('D');
		click(R.id.buttonSkipTown);
		String second = suggested();
		assertNotEquals(first, second);
		assertTrue(second.startsWith("D"));
		assertEquals(PlayedState.Skipped, history().get(0).playState);

		click(R.id.buttonSkipTown);
		assertNull(dialog("SuggestionDialog"));
		assertEquals("No cities are left on the letter D. Game over.", ShadowToast.getTextOfLatestToast());
		assertEquals("0", count('D'));
	}

	/** The suggested city's text and info icon open its information, also after a skip. */
	@Test
	public void suggestionInfoOpensCity() {
		newSession();
		tap('C');
		click(R.id.textViewTownInfoSuggestWin);
		Intent info = AppDriver.nextStarted(helper);
		assertEquals(ActivityItemInfo.class.getName(), info.getComponent().getClassName());
		assertEquals(12, info.getIntExtra("CII", 0));
		ActivityItemInfo screen = (ActivityItemInfo) AppDriver.build(info).get();
		AppDriver.waitFor(() -> AppDriver.screen(screen).contains("Cologne"));

		String first = tap('K');
		click(R.id.buttonSkipTown);
		click(R.id.imageButtonInfoOnSuugestWin);
		int other = first.startsWith("Kazan") ? 48 : 4;
		assertEquals(other, AppDriver.nextStarted(helper).getIntExtra("CII", 0));
	}

	/** A letter whose cities are all used, or that has none, shows the game-over toast and no dialog. */
	@Test
	public void usedUpLetterShowsGameOver() {
		newSession();
		tap('C');
		click(R.id.buttonAcceptTown);
		assertNull(tap('C'));
		assertEquals("No cities are left on the letter C. Game over.", ShadowToast.getTextOfLatestToast());
		assertEquals("0", count('F'));
		assertNull(tap('F'));
		assertEquals("No cities are left on the letter F. Game over.", ShadowToast.getTextOfLatestToast());
	}

	/** Continue with no session saved yet starts a new one (filter question); Cancel in the filter dialog still builds the letters. */
	@Test
	public void continueWithoutSessionAsksForFilter() {
		open(CONTINUE);
		press("DAACFDOR", AlertDialog.BUTTON_POSITIVE);
		press("DFC", AlertDialog.BUTTON_NEGATIVE);
		assertEquals("6", count('M'));
		assertEquals("Cologne (Germany)", tap('C'));
	}

	/** A history store that can't be opened is reported, not handed out half-built. */
	@Test
	public void unopenableHistoryIsReported() {
		File store = RuntimeEnvironment.getApplication().getDatabasePath("game_data.db3");
		store.delete();
		store.mkdirs();
		assertNull(new LocalDatabaseHelper(main, null, new CityFilter(Language.ENGLISH), false).openDatabase());
		assertEquals("Could not open the database", ShadowToast.getTextOfLatestToast());
	}

	/** After rotation the open suggestion is rebound: it shows the same city and Accept stores it. */
	@Test
	public void suggestionSurvivesRotation() {
		newSession();
		String town = tap('D');
		helper = (ActivityGameHelper) controller.recreate().get();
		AppDriver.waitFor(() -> true);
		assertEquals(town, suggested());
		click(R.id.buttonAcceptTown);
		assertEquals("1", count('D'));
		assertEquals(1, history().size());
		assertNotEquals(town, tap('D'));
	}
}
