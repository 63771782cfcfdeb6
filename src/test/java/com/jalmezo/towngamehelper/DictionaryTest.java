/*
 * Robolectric tests of the city and country dictionary. Each test starts the app through
 * AppDriver, opens Information from the main screen, picks a list and checks what the screens
 * show. The helpers chain in order: openList opens the menu and the list and waits for rows. type
 * and typeCountry set the search text and poll for the result. filter and sub open tagged dialogs,
 * which ok confirms. setUp clears the app's process-wide singletons before each test, and tearDown
 * undoes the server and proxy setup of startRussian.
 */
package com.jalmezo.towngamehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalmezo.towngamehelper.AppDriver.dialog;
import static com.jalmezo.towngamehelper.AppDriver.text;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.jalmezo.towngamehelper.db.FastCursor;
import com.jalmezo.towngamehelper.gui.ActivityItemInfo;
import com.jalmezo.towngamehelper.gui.ActivityMain;
import com.jalmezo.towngamehelper.gui.ActivityMenu;
import com.jalmezo.towngamehelper.gui.ActivityShowAll;
import com.jalmezo.towngamehelper.types.LabeledValue;

/** Dictionary of cities and countries, from the main screen's Information button. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

	/**
	 * Ids of the two menu choices that open the city list and the country list in the default
	 * layout.
	 */
	private static final int CITIES = R.id.textViewChose1, COUNTRIES = R.id.textViewChose2;

	@Before
	public void setUp() {
		// Without this, a database or helper singleton left by an earlier test would carry its
		// data and state into this one.
		AppDriver.reset();
	}

	@After
	public void tearDown() {
		// Runs after every test, so the server and the proxy properties never reach the next test.
		langserver.LangServer.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** First start on a Russian device: the splash fetches the Russian pack from the stand-in server. */
	private static ActivityMain startRussian() throws IOException {
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Sends the app's HTTP traffic through the local language server: start is given port 0,
		// and the port it returns becomes the proxy port.
		System.setProperty("http.proxyPort", String.valueOf(langserver.LangServer.start(0)));
		return AppDriver.start();
	}

	/** Main screen -> Information -> the cities or countries slot. */
	private static ActivityShowAll openList(ActivityMain main, int slot) {
		// The Information button starts the menu screen, and AppDriver.open builds whichever
		// activity was started last and brings it to the resumed state.
		main.findViewById(R.id.buttonInformation).performClick();
		Activity menu = AppDriver.open(main);
		menu.findViewById(slot).performClick();
		ActivityShowAll list = AppDriver.open(menu);
		// Rows load asynchronously, so the list may be empty right after opening; waiting for a
		// first row keeps callers from reading an empty list.
		AppDriver.waitFor(() -> list(list).getCount() > 0);
		return list;
	}

	private static ListView list(Activity a) {
		// The city and country screens both show their rows in the same allCities list view.
		return (ListView) a.findViewById(R.id.allCities);
	}

	private static String count(Activity a) {
		return text(a, R.id.textViewTownsCount);
	}

	private static String rows(Activity a) {
		// Reads only the row views the list has laid out, not every adapter row, so a long list
		// gives just its visible names.
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list(a).getChildCount(); i++)
			names.add(text(list(a).getChildAt(i), R.id.itemName));
		return names.toString();
	}

	private static void type(ActivityShowAll a, String letters, String expectedCount) {
		((EditText) a.findViewById(R.id.enterLetters)).setText(letters);
		// Setting the text starts a reload. Polling until the count label reads the expected text
		// both waits for the load and checks it, and it fails on AppDriver's timeout if the text
		// never matches.
		AppDriver.waitFor(() -> count(a).equals(expectedCount));
	}

	private static void typeCountry(ActivityShowAll a, String letters, int rows) {
		((EditText) a.findViewById(R.id.enterLetters)).setText(letters);
		// The country screen hides its count label, so this waits on the number of laid-out rows
		// instead.
		AppDriver.waitFor(() -> list(a).getChildCount() == rows);
	}

	private static AlertDialog filter(ActivityShowAll a) {
		a.findViewById(R.id.buttonFilter).performClick();
		// The filter button shows a dialog fragment under the tag DFC, and dialog waits for the
		// fragment before it returns the AlertDialog.
		return dialog(a, "DFC");
	}

	private static AlertDialog sub(ActivityShowAll a, AlertDialog filter, int button, String tag) {
		// The population, countries and language dialogs are opened from buttons inside the filter
		// dialog, each under its own tag.
		filter.findViewById(button).performClick();
		return dialog(a, tag);
	}

	private static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With a condition that already holds, waitFor skips its loop and idles the main looper
		// once, so the work the click posted runs before the test reads the result.
		AppDriver.waitFor(() -> true);
	}

	/** Taps the first row (or a link) and opens the info screen it asks for. */
	private static ActivityItemInfo tap(Activity a, View v) {
		v.performClick();
		// The click must start an activity: open waits for a started intent, so a click that
		// starts nothing ends in a timeout.
		return AppDriver.open(a);
	}

	private static ActivityItemInfo firstRow(ActivityShowAll a) {
		return tap(a, list(a).getChildAt(0));
	}

	private static ActivityItemInfo paris(ActivityMain main) {
		ActivityShowAll a = openList(main, CITIES);
		// "par" leaves exactly one city, so the first row is Paris.
		type(a, "par", "Cities found: 1");
		return firstRow(a);
	}

	private static ActivityItemInfo france(ActivityMain main) {
		ActivityShowAll a = openList(main, COUNTRIES);
		// "fr" leaves one country row, France.
		typeCountry(a, "fr", 1);
		return firstRow(a);
	}

	private static String started(Activity a, int link) {
		a.findViewById(link).performClick();
		// Reads the next started intent without waiting, so a link that only shows a toast gives
		// null; otherwise the result is the action, a space and the data string.
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getAction() + " " + next.getDataString();
	}

	/** A long list is read in windows of rows (here 2): paging forward and back, each position gives its own row. */
	@Test
	public void longListPagesForwardAndBack() {
		// An in-memory table of ten rows whose en_sort values 0 to 9 follow their ids 100 to 109,
		// so the row at position p must have id 100 + p.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("create table cities (_id integer primary key, en_sort integer)");
		for (int i = 0; i < 10; i++)
			db.execSQL("insert into cities values (" + (100 + i) + ", " + i + ")");
		// The 2 is the window of rows named in the test's description; with 10 rows the windows
		// hold positions 0-1, 2-3 and so on.
		Cursor rows = new FastCursor(db, 10, 2, RuntimeEnvironment.getApplication(), "SELECT _id FROM cities", "_id > 0",
				"en_sort", null);
		// 7 then 3 moves back across windows, 8 moves forward again and 0 returns to the start;
		// position 3, for example, must read id 103.
		for (int position : new int[] { 7, 3, 8, 0 }) {
			assertTrue(rows.moveToPosition(position));
			assertEquals(100 + position, rows.getInt(0));
		}
		rows.close();
		db.close();
	}

	/** The city list, narrowed by the typed first letters (capitalised), "City (Country)". */
	@Test
	public void cityListNarrowsAsLettersAreTyped() {
		ActivityShowAll a = openList(AppDriver.start(), CITIES);
		// With no letters typed the count covers every city, and rows come sorted by name.
		assertEquals("Cities found: 62", count(a));
		assertTrue(rows(a).startsWith("[Aachen (Germany), Alicante (Spain), Amsterdam (Netherlands)"));
		// The lower-case "b" matches as a capital B and gives five cities.
		type(a, "b", "Cities found: 5");
		assertEquals("[Barcelona (Spain), Berlin (Germany), Bilbao (Spain), Birmingham (United Kingdom), Brasilia (Brazil)]", rows(a));
		// Spaces around the letters are dropped before matching, so " ber " leaves only Berlin,
		// whose row shows the capital mark.
		type(a, " ber ", "Cities found: 1");
		assertEquals(View.VISIBLE, list(a).getChildAt(0).findViewById(R.id.imageCapital).getVisibility());
		// A prefix that matches nothing gives a different message rather than a count of 0.
		type(a, "bex", "No cities found");
	}

	/** The country list, narrowed likewise; no count and no filter. */
	@Test
	public void countryListNarrowsAsLettersAreTyped() {
		ActivityShowAll a = openList(AppDriver.start(), COUNTRIES);
		assertEquals("All countries", a.getTitle().toString());
		assertEquals(View.GONE, a.findViewById(R.id.buttonFilter).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.textViewTownsCount).getVisibility());
		assertEquals("First letters of a country", ((EditText) a.findViewById(R.id.enterLetters)).getHint().toString());
		// getCount counts adapter rows, unlike rows(), which reads laid-out views.
		assertEquals(12, list(a).getCount());
		typeCountry(a, "s", 2);
		assertEquals("[Spain, Sweden]", rows(a));
	}

	private static Cursor cursor(Activity a) {
		// The adapter's current cursor; a reference kept from before a reload lets the test see
		// that cursor closed afterwards.
		return ((CursorAdapter) list(a).getAdapter()).getCursor();
	}

	/** Letters typed faster than the list loads give the last prefix's rows; each reload closes the cursor it replaces. */
	@Test
	public void fastTypingShowsLastPrefixAndClosesOldCursors() throws InterruptedException {
		ActivityMain main = AppDriver.start();
		ActivityShowAll a = openList(main, CITIES);
		// The first cursor is kept to check it gets closed once a later load replaces it.
		Cursor shown = cursor(a);
		((EditText) a.findViewById(R.id.enterLetters)).setText("b");
		((EditText) a.findViewById(R.id.enterLetters)).setText("be");
		Thread.sleep(500); // both loads end before the screen hears of either
		// Only the "be" result may reach the screen: "b" would give 5 cities, so a count of 1
		// shows the earlier load was not shown.
		AppDriver.waitFor(() -> count(a).equals("Cities found: 1"));
		assertEquals("[Berlin (Germany)]", rows(a));
		assertTrue(shown.isClosed());
		// The country screen must also close the cursor it replaces.
		ActivityShowAll c = openList(main, COUNTRIES);
		shown = cursor(c);
		typeCountry(c, "s", 2);
		assertTrue(shown.isClosed());
	}

	/** A population range; the list and the panel follow. */
	@Test
	public void populationRange() {
		ActivityShowAll a = openList(AppDriver.start(), CITIES);
		AlertDialog f = filter(a);
		AlertDialog p = sub(a, f, R.id.buttonStartSetPopulation, "DPP");
		((SeekBar) p.findViewById(R.id.seekPopulationMin)).setProgress(13300);
		((SeekBar) p.findViewById(R.id.seekPopulationMax)).setProgress(16000);
		// A bar's position does not scale linearly with population: progress 13300 on the min bar
		// shows 5001941 and 16000 on the max bar shows 9242389.
		assertEquals("5001941", text(p, R.id.textViewMinValue));
		assertEquals("9242389", text(p, R.id.textViewMaxValue));
		// The population dialog is confirmed first and then the filter dialog; the list reloads
		// after the filter is confirmed.
		ok(p);
		ok(f);
		AppDriver.waitFor(() -> count(a).equals("Cities found: 5"));
		assertEquals("[Hanoi (Vietnam), Ho Chi Minh City (Vietnam), London (United Kingdom), Rio De Janeiro (Brazil), "
				+ "Saint Petersburg (Russia)]", rows(a));
		// The filterSetLayout panel shows once any condition is set.
		assertEquals(View.VISIBLE, a.findViewById(R.id.filterSetLayout).getVisibility());
	}

	/** Chosen countries; the panel tells which. */
	@Test
	public void countries() {
		ActivityShowAll a = openList(AppDriver.start(), CITIES);
		AlertDialog f = filter(a);
		AlertDialog c = sub(a, f, R.id.buttonStartCountriesSelect, "DPCTS");
		// All 12 countries start out selected.
		assertEquals("Countries selected: 12", text(c, R.id.textViewSelectedCount));
		// Select none, then ticking positions 1 and 8, leaves two countries, which the popup later
		// names as France and Spain.
		c.findViewById(R.id.buttonSelectNone).performClick();
		ListView names = (ListView) c.findViewById(R.id.listViewCountriesToShow);
		shadowOf(names).performItemClick(1);
		shadowOf(names).performItemClick(8);
		assertEquals("Countries selected: 2", text(c, R.id.textViewSelectedCount));
		ok(c);
		ok(f);
		AppDriver.waitFor(() -> count(a).equals("Cities found: 13"));
		assertTrue(rows(a).startsWith("[Alicante (Spain), Barcelona (Spain), Bilbao (Spain), Lyon (France)"));
		// Tapping the panel opens a popup window, not a dialog, so its view is found as the last
		// one added to the window manager.
		a.findViewById(R.id.filterSetLayout).performClick();
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		assertEquals("Conditions:\nCities of 2 countries (France, Spain)",
				text(windows.get(windows.size() - 1), R.id.textViewPopupWarning));
		// Reopening the choice shows the kept selection of two, not all 12.
		c = sub(a, filter(a), R.id.buttonStartCountriesSelect, "DPCTS");
		assertEquals("Countries selected: 2", text(c, R.id.textViewSelectedCount));
	}

	/** Rebuilt by the system from the list screen's saved state, the country choice lists all countries again. */
	@Test
	public void countriesAfterRestore() {
		ActivityShowAll a = openList(AppDriver.start(), CITIES);
		sub(a, filter(a), R.id.buttonStartCountriesSelect, "DPCTS");
		Bundle state = new Bundle();
		// State is saved while the country dialog is open; the rebuilt activity brings back the
		// DPCTS fragment from the bundle, so dialog finds it without any click.
		new Instrumentation().callActivityOnSaveInstanceState(a, state);
		AlertDialog c = dialog(Robolectric.buildActivity(ActivityShowAll.class, a.getIntent()).setup(state).get(), "DPCTS");
		assertEquals(12, ((ListView) c.findViewById(R.id.listViewCountriesToShow)).getCount());
		assertEquals("Countries selected: 12", text(c, R.id.textViewSelectedCount));
	}

	/** The language of names, among the installed ones (English + Russian). */
	@Test
	@Config(qualifiers = "ru")
	public void languageOfNames() throws IOException {
		// Under the ru qualifier the first start fetches the Russian pack, so names come in
		// Russian.
		ActivityShowAll a = openList(startRussian(), CITIES);
		assertTrue(rows(a).startsWith("[Аликанте (Испания), Амстердам (Нидерланды)"));
		AlertDialog f = filter(a);
		AlertDialog l = sub(a, f, R.id.buttonChangeLanguage, "DFLST");
		ListView languages = (ListView) l.findViewById(R.id.listViewLanguageSelect);
		// Two installed languages, with position 1 (Russian) checked; tapping position 0 switches
		// names to English.
		assertEquals(2, languages.getCount());
		assertEquals(1, languages.getCheckedItemPosition());
		shadowOf(languages).performItemClick(0);
		ok(l);
		ok(f);
		// After the switch, searching matches English prefixes.
		type(a, "par", "Cities found: 1");
		assertEquals("[Paris (France)]", rows(a));
	}

	/** Only capitals; the filter is kept for the next visit. */
	@Test
	public void onlyCapitalsKeptForNextVisit() {
		ActivityMain main = AppDriver.start();
		ActivityShowAll a = openList(main, CITIES);
		AlertDialog f = filter(a);
		// The checkbox limits the list to capitals, 12 cities here.
		f.findViewById(R.id.checkBoxShowCountries).performClick();
		ok(f);
		AppDriver.waitFor(() -> count(a).equals("Cities found: 12"));
		assertTrue(rows(a).startsWith("[Amsterdam (Netherlands), Berlin (Germany), Brasilia (Brazil)"));
		// A new list screen reads the kept filter back: the same count, the panel shown and the
		// checkbox ticked.
		ActivityShowAll b = openList(main, CITIES);
		AppDriver.waitFor(() -> count(b).equals("Cities found: 12"));
		assertEquals(View.VISIBLE, b.findViewById(R.id.filterSetLayout).getVisibility());
		assertTrue(((android.widget.CheckBox) filter(b).findViewById(R.id.checkBoxShowCountries)).isChecked());
	}

	/** A city's information. */
	@Test
	public void cityInfo() {
		ActivityItemInfo info = paris(AppDriver.start());
		assertEquals("Paris", text(info, R.id.textViewName));
		// The population is shown with thousands separators.
		assertEquals("2,102,650", text(info, R.id.textViewPopulation));
		assertEquals(View.VISIBLE, info.findViewById(R.id.textViewIsCapital).getVisibility());
		assertEquals("France", text(info, R.id.textViewCountry));
		// The translations list is hidden here, unlike in wikipediaLinks, where the Russian start
		// lists the English name in it.
		assertEquals(View.GONE, info.findViewById(R.id.expandableListViewTranslations).getVisibility());
		// Tapping the country name opens that country's info screen.
		ActivityItemInfo country = tap(info, info.findViewById(R.id.textViewCountry));
		assertEquals("France", text(country, R.id.textViewName));
	}

	/** A country's information, its flag where the database has one (and on no row that reuses its view). */
	@Test
	public void countryInfo() {
		ActivityMain main = AppDriver.start();
		ActivityItemInfo info = france(main);
		assertEquals("France", text(info, R.id.textViewName));
		assertEquals("67,750,000", text(info, R.id.textViewPopulation));
		assertEquals("551,695", text(info, R.id.textViewArea));
		// France's row has no flag at first, so the flag view is gone.
		assertEquals(View.GONE, info.findViewById(R.id.imageViewFlag).getVisibility());
		ActivityItemInfo capital = tap(info, info.findViewById(R.id.textViewCapitalName));
		assertEquals("Paris", text(capital, R.id.textViewName));

		// Writes a 6x4 PNG as the flag of row _id 3 straight into cities.db3, then opens a new
		// list that reads the changed row.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues flag = new ContentValues();
		flag.put("flag", png.toByteArray());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("cities.db3").getPath(), null, 0);
		db.update("countries", flag, "_id = 3", null);
		db.close();
		ActivityShowAll list = openList(main, COUNTRIES);
		typeCountry(list, "fr", 1);
		// In the country list the imageCapital view shows France's flag.
		assertEquals(View.VISIBLE, list(list).getChildAt(0).findViewById(R.id.imageCapital).getVisibility());
		assertEquals(View.VISIBLE, firstRow(list).findViewById(R.id.imageViewFlag).getVisibility());
		// Narrowing to "s" reuses the first row view for Spain, which has no flag, so the image
		// must be hidden again rather than keep France's.
		typeCountry(list, "s", 2);
		assertEquals(View.GONE, list(list).getChildAt(0).findViewById(R.id.imageCapital).getVisibility());
	}

	/** Wikipedia in the names' language and in English. */
	@Test
	@Config(qualifiers = "ru")
	public void wikipediaLinks() throws IOException {
		ActivityMain main = startRussian();
		ActivityShowAll a = openList(main, CITIES);
		type(a, "пар", "Cities found: 1");
		ActivityItemInfo info = firstRow(a);
		assertEquals("Париж", text(info, R.id.textViewName));
		ExpandableListView names = (ExpandableListView) info.findViewById(R.id.expandableListViewTranslations);
		// Child 0 of group 0 of the translations holds the English name.
		assertEquals("Paris", ((LabeledValue) names.getExpandableListAdapter().getChild(0, 0)).getValue());
		// The first link uses the Russian prefix from UrlPrefix with the Russian name encoded in
		// the path; the English link uses the English name.
		assertEquals("android.intent.action.VIEW http://ru.wikipedia.org/wiki/%D0%9F%D0%B0%D1%80%D0%B8%D0%B6",
				started(info, R.id.textViewWikiInter));
		assertEquals("android.intent.action.VIEW http://en.wikipedia.org/wiki/Paris", started(info, R.id.textViewWikiEng));
	}

	/** On the map; without a map app, the code's toast. */
	@Test
	public void onTheMap() {
		ActivityMain main = AppDriver.start();
		ActivityItemInfo info = paris(main);
		// Geo URIs carry coordinates with six decimals and a zoom of 14 for a city and 8 for a
		// country.
		assertEquals("android.intent.action.VIEW geo:48.856602,2.352200?z=14", started(info, R.id.textViewOnMap));
		assertEquals("android.intent.action.VIEW geo:46.000000,2.000000?z=8", started(france(main), R.id.textViewOnMap));
		// With checkActivities(true), starting an intent that no activity handles fails, as when
		// no map app is installed; the screen then starts nothing and shows the toast.
		shadowOf(main.getApplication()).checkActivities(true);
		assertNull(started(info, R.id.textViewOnMap));
		assertEquals("No map app is installed", ShadowToast.getTextOfLatestToast());
	}

	/** Towns of a country: its city list, no country choice, the filter not saved. */
	@Test
	public void townsOfCountry() {
		ActivityItemInfo info = france(AppDriver.start());
		info.findViewById(R.id.textViewTownsByCountry).performClick();
		ActivityShowAll t = AppDriver.open(info);
		AppDriver.waitFor(() -> count(t).equals("Cities found: 6"));
		// The title names the country the list is limited to.
		assertEquals("Cities of France", t.getTitle().toString());
		assertEquals("[Lyon (France), Marseille (France), Nantes (France), Nice (France), Paris (France), Toulouse (France)]", rows(t));
		assertEquals(View.GONE, t.findViewById(R.id.filterSetLayout).getVisibility());
		AlertDialog f = filter(t);
		// The country choice is hidden because the list is already limited to one country.
		assertEquals(View.GONE, f.findViewById(R.id.buttonStartCountriesSelect).getVisibility());
		f.findViewById(R.id.checkBoxShowCountries).performClick();
		ok(f);
		AppDriver.waitFor(() -> count(t).equals("Cities found: 1"));
		// The capitals filter set here is not stored under AKLAC in the GO preferences, so it does
		// not carry over to the general city list.
		assertNull(t.getSharedPreferences("GO", 0).getString("AKLAC", null));
	}

	/** Both bounds in (from, to], the lower not above the upper (the bars' arithmetic rounds them a little). */
	private static void assertRange(AlertDialog p, int from, int to) {
		// Both texts must parse as integers, so this is only used while the max bar is short of
		// its end, where its text is empty.
		int lo = Integer.parseInt(text(p, R.id.textViewMinValue)), hi = Integer.parseInt(text(p, R.id.textViewMaxValue));
		assertTrue(lo + " " + hi, from < lo && lo <= hi && hi <= to);
	}

	/** PopulationDialog keeps min <= max by moving the other bar; max at its end = no limit; a set range shows again. */
	@Test
	public void populationBoundsStayInOrderAndAreShownAgain() {
		ActivityShowAll a = openList(AppDriver.start(), CITIES);
		AlertDialog p = sub(a, filter(a), R.id.buttonStartSetPopulation, "DPP");
		SeekBar min = (SeekBar) p.findViewById(R.id.seekPopulationMin), max = (SeekBar) p.findViewById(R.id.seekPopulationMax);
		// With no range set, the max text is empty, which means no upper limit.
		assertEquals("", text(p, R.id.textViewMaxValue));
		max.setProgress(10000);
		// Max is set to 10000 and then min to 12000, above it; max is pushed up to match, so both
		// show about 3.5 million.
		min.setProgress(12000);
		assertRange(p, 3500000, 3554240);
		// Lowering max to 8000 pushes min down with it, so both show about 0.9 million.
		max.setProgress(8000);
		assertRange(p, 900000, 924238);
		max.setProgress(17000);
		// Max at the end of its bar shows as empty, that is, no limit.
		assertEquals("", text(p, R.id.textViewMaxValue));
		ok(p);
		ok(dialog(a, "DFC"));
		// Read after both dialogs are closed; the view still holds the last lower bound.
		String lower = text(p, R.id.textViewMinValue);
		// A lower bound of about 0.9 million and no upper bound leave 27 cities.
		AppDriver.waitFor(() -> count(a).equals("Cities found: 27"));
		p = sub(a, filter(a), R.id.buttonStartSetPopulation, "DPP");
		assertEquals(lower, text(p, R.id.textViewMinValue));
		assertEquals("", text(p, R.id.textViewMaxValue));
		int at = ((SeekBar) p.findViewById(R.id.seekPopulationMin)).getProgress();
		// The stored bound is turned back into a bar position; rounding lets it land within 5 of
		// 8000.
		assertTrue("" + at, Math.abs(at - 8000) < 5);
	}

	/** A city opened as a country's capital goes back to it; "towns" from a country opened from a by-country list closes both. */
	@Test
	public void infoScreensReturnToTheirList() {
		ActivityItemInfo france = france(AppDriver.start());
		ActivityItemInfo capital = tap(france, france.findViewById(R.id.textViewCapitalName));
		// This city was opened from its country's screen, so its country link finishes it to go
		// back instead of starting a new country screen.
		capital.findViewById(R.id.textViewCountry).performClick();
		assertTrue(capital.isFinishing());
		assertNull(shadowOf(capital).getNextStartedActivity());

		france.findViewById(R.id.textViewTownsByCountry).performClick();
		ActivityShowAll towns = AppDriver.open(france);
		type(towns, "par", "Cities found: 1");
		ActivityItemInfo city = firstRow(towns);
		city.findViewById(R.id.textViewCountry).performClick();
		// Reached from a by-country list, the city's country link starts a new country screen.
		Intent asked = AppDriver.nextStarted(city);
		ActivityItemInfo country = (ActivityItemInfo) AppDriver.build(asked).get();
		country.findViewById(R.id.textViewTownsByCountry).performClick();
		assertTrue(country.isFinishing());
		// The towns link on that country screen finishes it with result code 258 instead of
		// opening another list.
		assertEquals(258, shadowOf(country).getResultCode());
		assertNull(shadowOf(country).getNextStartedActivity());
		// Passing that result to the city screen makes it finish too, so both close and return to
		// the towns list.
		shadowOf(city).receiveResult(asked, 258, shadowOf(country).getResultIntent());
		assertTrue(city.isFinishing());
	}

	/** Offline, the links only warn. */
	@Test
	public void offlineLinksWarn() {
		ActivityMain main = AppDriver.start();
		ActivityItemInfo info = paris(main);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A null active network counts as offline, and each link then only shows a toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(started(info, R.id.textViewWikiInter));
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		// Clears the toast so the second check cannot pass on the first one.
		ShadowToast.reset();
		assertNull(started(info, R.id.textViewOnMap));
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
	}

	/** On a large landscape screen a tapped city, then a tapped country, shows in the pane beside its list. */
	@Test
	@Config(qualifiers = "large-land")
	public void twoPaneShowsInfoBesideList() {
		ActivityMain main = AppDriver.start();
		ActivityShowAll cities = openList(main, R.id.textViewChose2); // in landscape the two choices stand in slots 2 and 4
		type(cities, "par", "Cities found: 1");
		// In two-pane mode a tapped row fills the pane in the same activity; the checks at the end
		// confirm that no new screen starts.
		list(cities).getChildAt(0).performClick();
		AppDriver.waitFor(() -> true);
		assertEquals("Paris|France", text(cities, R.id.textViewName) + "|" + text(cities, R.id.textViewCountry));
		ActivityShowAll countries = openList(main, R.id.textViewChose4);
		typeCountry(countries, "fr", 1);
		list(countries).getChildAt(0).performClick();
		AppDriver.waitFor(() -> true);
		assertEquals("France|551,695", text(countries, R.id.textViewName) + "|" + text(countries, R.id.textViewArea));
		assertNull(shadowOf(cities).getNextStartedActivity());
		assertNull(shadowOf(countries).getNextStartedActivity());
	}
}
