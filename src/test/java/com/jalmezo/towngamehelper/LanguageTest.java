package com.jalmezo.towngamehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceActivity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalmezo.towngamehelper.db.AppSettingsDatabase;
import com.jalmezo.towngamehelper.db.LanguageDatabase;
import com.jalmezo.towngamehelper.gui.ActivityDownloadLanguages;
import com.jalmezo.towngamehelper.gui.ActivityMain;
import com.jalmezo.towngamehelper.gui.ActivityPreference;
import com.jalmezo.towngamehelper.gui.ActivitySplashScreen;
import com.jalmezo.towngamehelper.gui.AppSettings;
import com.jalmezo.towngamehelper.helpers.LanguageFileStore;
import com.jalmezo.towngamehelper.types.Language;
import com.jalmezo.towngamehelper.types.LanguageInfo;
import com.jalmezo.towngamehelper.types.UserInGame;

import langserver.LangServer;

/** Language packs, app language and players, driven from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws IOException {
		AppDriver.reset();
		// the app keeps its URL http://langserver.example/...; the JVM proxy setting leads it to the stand-in
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(LangServer.start(0)));
	}

	@After
	public void tearDown() {
		LangServer.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Settings -> Download languages, pick German, download: it is installed and patched in. */
	@Test
	public void downloadLanguage() {
		ActivityDownloadLanguages screen = openDownloads(AppDriver.start());
		download(screen, 2); // not installed: Russian, Dutch, German, ...

		assertEquals("[English, German]", listed(screen, R.id.listViewExistedLangs));
		assertFalse(listed(screen, R.id.spinnerSelect).contains("German"));
		assertNull(screen.getSupportFragmentManager().findFragmentByTag("DDAPT"));
		assertEquals("Moskau", cityName("de", 1));
		assertEquals("[en:98028, de:62]", installed()); // words count = number of cities named in the language
		assertEquals("de", AppSettings.getLanguage(app)); // the first pack becomes the app language
	}

	/** Download failures: no network, a language the server lacks, or no server: a toast, nothing installed. */
	@Test
	public void downloadFailures() {
		ActivityDownloadLanguages screen = openDownloads(AppDriver.start());
		((Spinner) screen.findViewById(R.id.spinnerSelect)).setSelection(3); // French: not on the server
		NetworkInfo online = network(null);
		assertEquals("No internet connection", clickForToast(screen));
		network(online);
		assertEquals("Download failed: http://langserver.example/lang/fr_1.gz", clickForToast(screen));
		LangServer.stop();
		assertEquals("Download failed: network error", clickForToast(screen));

		assertNull(screen.getSupportFragmentManager().findFragmentByTag("DDAPT"));
		assertEquals("[English]", listed(screen, R.id.listViewExistedLangs));
		assertEquals("[en:98028]", installed());
	}

	/** Long-press an installed language -> Delete; the last language cannot be deleted. */
	@Test
	public void removeLanguage() {
		ActivityDownloadLanguages screen = openDownloads(AppDriver.start());
		download(screen, 0); // Russian
		assertEquals("ru", AppSettings.getLanguage(app));

		contextDelete(screen, 1);
		AppDriver.waitFor(() -> installed().equals("[en:98028]"));
		assertEquals("[English]", listed(screen, R.id.listViewExistedLangs));
		assertTrue(listed(screen, R.id.spinnerSelect).contains("Russian"));
		assertNull(cityName("ru", 1));
		assertEquals("en", AppSettings.getLanguage(app));

		contextDelete(screen, 0);
		assertEquals("The last language cannot be deleted", ShadowToast.getTextOfLatestToast());
		assertEquals("[en:98028]", installed());
	}

	/** The first start on a Russian device fetches the Russian pack before the main screen. */
	@Test
	@Config(qualifiers = "ru")
	public void firstStartFetchesDeviceLanguage() {
		AppDriver.start();

		assertEquals("[en:98028, ru:62]", installed());
		assertEquals("Москва", cityName("ru", 1));
		assertEquals("ru", AppSettings.getLanguage(app));
	}

	/** First start checks: offline the app asks (OK stays while offline, Cancel goes on in English); a failed fetch goes on too. */
	@Test
	@Config(qualifiers = "ru")
	public void firstStartWithoutNetworkOrServer() {
		NetworkInfo online = network(null);
		FragmentActivity splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
		AlertDialog ask = AppDriver.dialog(splash, "QADLLD");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertTrue(ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(ActivityMain.class.getName(), AppDriver.nextStarted(splash).getComponent().getClassName());
		assertEquals("You can download your language later in Settings", ShadowToast.getTextOfLatestToast());
		assertEquals("en", AppSettings.getLanguage(app));

		// online, no server: without a city database the next start is a first start again
		app.getDatabasePath("cities.db3").delete();
		AppDriver.reset();
		network(online);
		LangServer.stop();
		AppDriver.start();
		assertEquals("Download failed: network error", ShadowToast.getTextOfLatestToast());
		assertEquals("[en:98028]", installed());
	}

	/** After a database upgrade the kept archive of the device language is applied again (server off). */
	@Test
	@Config(qualifiers = "ru")
	public void upgradeReappliesDeviceLanguage() {
		AppDriver.start();
		LangServer.stop();
		upgradeCityDatabase();

		AppDriver.start();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("cities.db3").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(24, db.getVersion()); // unpacked anew from the assets, which hold English names only
		db.close();
		assertEquals("Москва", cityName("ru", 1));
		assertEquals("[en:98028, ru:62]", installed());
	}

	/** A kept archive cut short after whole lines is not applied in part: no Russian name comes in. */
	@Test
	@Config(qualifiers = "ru")
	public void upgradeWithCutArchiveAppliesNothing() throws IOException {
		AppDriver.start();
		LangServer.stop();
		File archive = new File(new LanguageFileStore(app).getLanguageFilePath(Language.RUSSIAN, 1));
		String lines;
		try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(archive))) {
			lines = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		ByteArrayOutputStream cut = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(cut, true);
		gzip.write(lines.substring(0, lines.indexOf('\n') + 1).getBytes(StandardCharsets.UTF_8));
		gzip.flush(); // the download stopped here: the rest and the gzip trailer are missing
		Files.write(archive.toPath(), cut.toByteArray());
		upgradeCityDatabase();

		AppDriver.start();
		assertNull(cityName("ru", 1));
	}

	/** Upgrade with other packs: the app asks; Yes applies every kept pack again, No keeps English only. */
	@Test
	@Config(qualifiers = "ru")
	public void upgradeAsksForOtherPacks() {
		download(openDownloads(AppDriver.start()), 1); // Russian came at the start; German: Dutch, German, ...
		LangServer.stop();
		upgradeCityDatabase();
		answerPatchQuestion(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Москва", cityName("ru", 1));
		assertEquals("Moskau", cityName("de", 1));

		upgradeCityDatabase();
		answerPatchQuestion(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("You can download the other languages later in Settings", ShadowToast.getTextOfLatestToast());
		assertEquals("[en:98028]", installed());
		assertEquals("en", AppSettings.getLanguage(app));
	}

	/** On an English device English and one other pack ask too; Yes applies the kept pack again. */
	@Test
	public void upgradeOnEnglishDeviceAsksForOtherPack() {
		download(openDownloads(AppDriver.start()), 0); // Russian
		LangServer.stop();
		upgradeCityDatabase();
		answerPatchQuestion(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Москва", cityName("ru", 1));
		assertEquals("[en:98028, ru:62]", installed());
	}

	/** Settings -> Language: the choice restarts the settings and the app shows cities in it. */
	@Test
	public void chooseAppLanguage() {
		ActivityMain main = AppDriver.start();
		download(openDownloads(main), 0); // Russian, which becomes the app language
		assertTrue(dictionary(main).contains("Аликанте"));

		PreferenceActivity settings = openSettings(main);
		clickPreference(settings, "pre_language");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("English", dialog.getListView().getAdapter().getItem(0));
		dialog.getListView().performItemClick(null, 0, 0);
		dialog.dismiss(); // ListPreference posts this dismiss to the dialog's decor view, which Robolectric leaves detached
		Intent restart = AppDriver.nextStarted(settings);

		assertTrue(settings.isFinishing());
		assertEquals(ActivityPreference.class.getName(), restart.getComponent().getClassName());
		assertEquals("en", AppSettings.getLanguage(app));
		assertTrue(dictionary(main).contains("Aachen (Germany)"));
	}

	/** Settings -> Players: names and colours are saved, shown again and in a game; untouched colours stay black. */
	@Test
	public void editPlayers() {
		ActivityMain main = AppDriver.start();
		PreferenceActivity settings = openSettings(main);
		clickPreference(settings, "users_settings");
		Activity users = open(settings);
		assertEquals(0, ((Spinner) users.findViewById(R.id.colorPicker1)).getSelectedItemPosition()); // seeded colour 0: black
		((EditText) users.findViewById(R.id.enterUserName1)).setText("Anna");
		((Spinner) users.findViewById(R.id.colorPicker2)).setSelection(2);
		users.findViewById(R.id.saveButton).performClick();

		assertTrue(users.isFinishing());
		UserInGame one = AppSettingsDatabase.getInstance(app).getUser(0);
		UserInGame two = AppSettingsDatabase.getInstance(app).getUser(1);
		assertEquals("Anna " + R.color.color_black, one.userName + " " + one.colorId);
		assertEquals("Player 2 " + R.color.color_green, two.userName + " " + two.colorId);
		clickPreference(settings, "users_settings");
		users = open(settings);
		assertEquals("Anna", ((EditText) users.findViewById(R.id.enterUserName1)).getText().toString());
		assertEquals(2, ((Spinner) users.findViewById(R.id.colorPicker2)).getSelectedItemPosition());

		main.findViewById(R.id.buttonGame).performClick();
		Activity game = open(open(open(main), "Two players on one device"), "Continue game");
		AppDriver.waitFor(() -> AppDriver.screen(game).contains("Turn: Anna"));
	}

	/** Stores that can't be opened: no languages are listed, and the players are there once their store opens. */
	@Test
	public void storesThatCannotBeOpened() {
		app.getDatabasePath("lang_pck.db3").mkdirs();
		LanguageDatabase languages = new LanguageDatabase(app);
		assertEquals(0, languages.getLanguageList().size());
		languages.close();

		File players = app.getDatabasePath("app_settings.db3");
		players.mkdirs();
		assertNull(AppSettingsDatabase.getInstance(app));
		players.delete();
		assertEquals("Player 2", AppSettingsDatabase.getInstance(app).getUser(1).userName);
	}

	/** Sets the active network (null: offline) and returns the one before. */
	private NetworkInfo network(NetworkInfo info) {
		ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
		NetworkInfo before = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(info);
		return before;
	}

	/** Main screen -> menu Settings. */
	private static PreferenceActivity openSettings(ActivityMain main) {
		shadowOf(main).clickMenuItem(R.id.action_settings);
		return (PreferenceActivity) open(main);
	}

	/** Main screen -> Settings -> Download languages. */
	private static ActivityDownloadLanguages openDownloads(ActivityMain main) {
		PreferenceActivity settings = openSettings(main);
		clickPreference(settings, "download_lang");
		return (ActivityDownloadLanguages) open(settings);
	}

	private static void clickPreference(PreferenceActivity settings, String key) {
		ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i) == settings.findPreference(key)) {
				settings.getListView().performItemClick(null, i, i);
			}
		}
	}

	private void download(ActivityDownloadLanguages screen, int position) {
		String before = installed();
		((Spinner) screen.findViewById(R.id.spinnerSelect)).setSelection(position);
		screen.findViewById(R.id.buttonTDownloadPatch).performClick();
		AppDriver.waitFor(() -> !installed().equals(before)
				&& screen.getSupportFragmentManager().findFragmentByTag("DDAPT") == null);
	}

	private static String clickForToast(ActivityDownloadLanguages screen) {
		ShadowToast.reset();
		screen.findViewById(R.id.buttonTDownloadPatch).performClick();
		AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& screen.getSupportFragmentManager().findFragmentByTag("DDAPT") == null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Long-press on a row of the installed list, then the context menu's Delete. */
	private static void contextDelete(ActivityDownloadLanguages screen, int row) {
		ListView list = (ListView) screen.findViewById(R.id.listViewExistedLangs);
		AppDriver.waitFor(() -> list.getChildCount() > row);
		list.getChildAt(row).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		AppDriver.waitFor(() -> true);
	}

	private static String listed(Activity screen, int id) {
		Adapter items = ((AdapterView<?>) screen.findViewById(id)).getAdapter();
		String[] texts = new String[items.getCount()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = String.valueOf(items.getItem(i));
		}
		return Arrays.toString(texts);
	}

	/** Opens the activity that the given one starts (after a click on the view showing text, if any). */
	private static Activity open(Activity activity, String... text) {
		if (text.length > 0) {
			ArrayList<View> found = new ArrayList<>();
			activity.getWindow().getDecorView().findViewsWithText(found, text[0], View.FIND_VIEWS_WITH_TEXT);
			found.get(0).performClick();
		}
		return AppDriver.open(activity);
	}

	/** The dictionary's list of all cities: main screen -> Dictionary -> All cities. */
	private static String dictionary(ActivityMain main) {
		main.findViewById(R.id.buttonInformation).performClick();
		Activity all = open(open(main), "All cities");
		AppDriver.waitFor(() -> AppDriver.screen(all).contains("Cities found"));
		return AppDriver.screen(all);
	}

	/** A new app version brings a city database of another version: the next start unpacks it anew. */
	private void upgradeCityDatabase() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("cities.db3").getPath(), null, 0);
		db.setVersion(23);
		db.close();
		AppDriver.reset();
	}

	private void answerPatchQuestion(int button) {
		FragmentActivity splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
		AppDriver.dialog(splash, "PPQT").getButton(button).performClick();
		assertEquals(ActivityMain.class.getName(), AppDriver.nextStarted(splash).getComponent().getClassName());
	}

	/** The installed packs as code:words count, from lang_pck.db3. */
	private String installed() {
		LanguageDatabase db = new LanguageDatabase(app);
		ArrayList<String> packs = new ArrayList<>();
		for (LanguageInfo info : db.getLanguages()) {
			packs.add(Language.fromIndex(info.languageIndex).code + ":" + info.wordsCount);
		}
		db.close();
		return packs.toString();
	}

	private String cityName(String code, int id) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("cities.db3").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("select " + code + "_name from cities where _id = ?", new String[] {String.valueOf(id)})) {
			c.moveToFirst();
			return c.getString(0);
		} finally {
			db.close();
		}
	}
}
