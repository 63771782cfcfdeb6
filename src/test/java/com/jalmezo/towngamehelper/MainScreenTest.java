/*
 * Robolectric tests that drive the main screen reached through AppDriver.start(), then click a
 * button or menu item and check the outcome. Results are read in three ways: the intent started
 * next (AppDriver.nextStarted), the activity built from it (AppDriver.open or AppDriver.build), or
 * a dialog fragment looked up by its tag. Toasts are read through ShadowToast. The help page is
 * loaded after a delay, so helpPage advances the main looper by 400 ms before it reads the URL.
 * Tests that change the device locale or Robolectric's activity checking undo or scope that change
 * themselves.
 */
package com.jalmezo.towngamehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.time.Duration;
import java.util.Locale;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalmezo.towngamehelper.gui.ActivityDownloadLanguages;
import com.jalmezo.towngamehelper.gui.ActivityHelp;
import com.jalmezo.towngamehelper.gui.ActivityMain;
import com.jalmezo.towngamehelper.gui.ActivityMenu;
import com.jalmezo.towngamehelper.gui.ActivityPreference;
import com.jalmezo.towngamehelper.gui.ActivityResultsList;
import com.jalmezo.towngamehelper.gui.ActivityUsersSettings;

/** The main screen: its four buttons, Back, and the common options menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		// Called before every test, so each test performs its own start instead of sharing one
		// from an earlier test.
		AppDriver.reset();
	}

	/** The four buttons: three menus with their titles and choices, and the results list. */
	@Test
	public void buttonsOpenTheirMenus() {
		ActivityMain main = AppDriver.start();
		// For each menu button, the started intent must carry the given MENU_MODE, and the built
		// menu must show the title and every listed choice. For example, the game button must show
		// three choices.
		assertMenu(main, R.id.buttonGame, "MENU_GAME", R.string.text_main_screen_game,
				R.string.button_time_game, R.string.menu_button_comp_free_game, R.string.menu_button_user_game_on_devise);
		assertMenu(main, R.id.buttonInformation, "MENU_DIRECTORIES", R.string.text_main_screen_info,
				R.string.button_all_cities_mode_text, R.string.button_all_countries_mode);
		assertMenu(main, R.id.buttonGameHelperMode, "MENU_GAME_HELPER", R.string.text_main_screen_game_help,
				R.string.button_continue_game_helper_mode_text, R.string.button_new_game_helper_mode_text);
		// Results opens its list screen directly rather than through a menu, so only the class of
		// the started activity is checked.
		main.findViewById(R.id.buttonResults).performClick();
		assertEquals(ActivityResultsList.class.getName(), AppDriver.nextStarted(main).getComponent().getClassName());
	}

	/** Back asks to leave; No stays, Yes finishes. */
	@Test
	public void backAsksToLeave() {
		ActivityMain main = AppDriver.start();
		main.onBackPressed();
		AlertDialog ask = AppDriver.dialog(main, "EXIT_GAME_DIALOG_TAG");
		// The message is read from the dialog's android.R.id.message view, which is the TextView
		// that AlertDialog fills with its message.
		assertEquals(main.getString(R.string.exit_app_question),
				((TextView) ask.findViewById(android.R.id.message)).getText().toString());
		// No must remove the tagged fragment and leave the activity running. The wait below comes
		// before the lookup, so the fragment is gone by the time it is checked.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.waitFor(() -> true);
		assertNull(main.getSupportFragmentManager().findFragmentByTag("EXIT_GAME_DIALOG_TAG"));
		assertFalse(main.isFinishing());

		main.onBackPressed();
		AppDriver.dialog(main, "EXIT_GAME_DIALOG_TAG").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor(() -> true);
		assertTrue(main.isFinishing());
	}

	/** The question comes back when the system rebuilds the main screen from its saved state; Yes finishes. */
	@Test
	public void leaveQuestionSurvivesRestore() {
		// startMain returns the controller rather than the activity, because saveInstanceState is
		// only reachable through the controller.
		ActivityController<ActivityMain> main = AppDriver.startMain();
		main.get().onBackPressed();
		AppDriver.dialog(main.get(), "EXIT_GAME_DIALOG_TAG");
		Bundle state = new Bundle();
		main.saveInstanceState(state);
		// A new activity is built with the same intent and set up from the saved bundle. The
		// dialog can only appear here if the fragment manager restores it from that state.
		ActivityMain restored = Robolectric.buildActivity(ActivityMain.class, main.get().getIntent()).setup(state).get();
		AlertDialog ask = AppDriver.dialog(restored, "EXIT_GAME_DIALOG_TAG");
		assertEquals(restored.getString(R.string.exit_app_question), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor(() -> true);
		assertTrue(restored.isFinishing());
	}

	/** Help opens ActivityHelp, which loads the help page after 400 ms; other extras without an anchor add none. */
	@Test
	public void helpOpensHelpPage() {
		ActivityMain main = AppDriver.start();
		// The main screen's help item carries no anchor, so the plain page is expected.
		shadowOf(main).clickMenuItem(R.id.action_help);
		assertEquals("file:///android_asset/help.html", helpPage(AppDriver.nextStarted(main)));
		// An intent that carries only LICENSE=false must still give the plain help page with no
		// anchor added.
		assertEquals("file:///android_asset/help.html",
				helpPage(new Intent(main, ActivityHelp.class).putExtra("LICENSE", false)));
	}

	/** Help from a menu: its help anchor reaches the page; a Russian device gets the Russian page. */
	@Test
	public void helpKeepsMenuAnchorAndDeviceLanguage() throws Exception {
		ActivityMain main = AppDriver.start();
		main.findViewById(R.id.buttonGame).performClick();
		ActivityMenu menu = AppDriver.open(main);
		shadowOf(menu).clickMenuItem(R.id.action_help);
		Intent help = AppDriver.nextStarted(menu);
		// The game menu's anchor is appended as a fragment. The asset check below confirms that
		// help.html has a matching named anchor, so the link lands somewhere.
		assertEquals("file:///android_asset/help.html#game", helpPage(help));
		assertTrue(asset("help.html").contains("name=\"game\""));

		// The default locale is restored in finally so that later tests keep it. The same intent
		// then gives the Russian page, which means the page is chosen when the activity is built,
		// not when the intent was made.
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(new Locale("ru"));
			assertEquals("file:///android_asset/help_ru.html#game", helpPage(help));
			assertTrue(asset("help_ru.html").contains("name=\"game\""));
		} finally {
			Locale.setDefault(before);
		}
	}

	/** Settings opens ActivityPreference with its entries. */
	@Test
	public void settingsOpensPreferences() {
		ActivityMain main = AppDriver.start();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		ActivityPreference pref = AppDriver.open(main);
		assertNotNull(pref.findPreference("pre_language"));
		assertNotNull(pref.findPreference("remove_ad"));
		assertEquals(ActivityDownloadLanguages.class.getName(),
				pref.findPreference("download_lang").getIntent().getComponent().getClassName());
		assertEquals(ActivityUsersSettings.class.getName(),
				pref.findPreference("users_settings").getIntent().getComponent().getClassName());
	}

	/** Rate opens the market page; with no market app the code's toast shows. */
	@Test
	public void rateWithoutMarketShowsToast() {
		ActivityMain main = AppDriver.start();
		shadowOf(main).clickMenuItem(R.id.action_rate);
		// Without activity checking, Robolectric records the started intent without resolving it,
		// so no error toast appears.
		assertEquals("market://details?id=com.jalmezo.towngamehelper", AppDriver.nextStarted(main).getDataString());
		assertNull(ShadowToast.getTextOfLatestToast());

		// With checkActivities(true), starting an intent that no activity resolves throws
		// ActivityNotFoundException, and the app then shows its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(main).clickMenuItem(R.id.action_rate);
		assertEquals(main.getString(R.string.error_cant_open_app_market), ShadowToast.getTextOfLatestToast());
	}

	/** About shows the version name; OK closes it. */
	@Test
	public void aboutShowsVersion() {
		ActivityMain main = AppDriver.start();
		Dialog about = about(main);
		assertEquals("Ver.1.0", ((TextView) about.findViewById(R.id.textViewVersion)).getText().toString());
		about.findViewById(R.id.buttonOk).performClick();
		AppDriver.waitFor(() -> true);
		assertNull(main.getSupportFragmentManager().findFragmentByTag("ABOUT"));
	}

	/** The mail link opens a chooser for a mail to the author; with no mail app, the code's toast. */
	@Test
	public void mailLinkOpensChooser() {
		ActivityMain main = AppDriver.start();
		Dialog about = about(main);
		about.findViewById(R.id.textViewMailMe).performClick();
		Intent chooser = AppDriver.nextStarted(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent in EXTRA_INTENT, so type and recipient are read
		// from that inner intent.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Activity resolution is switched on again, so no mail client matches and the app's
		// fallback toast is shown.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		about.findViewById(R.id.textViewMailMe).performClick();
		assertEquals(main.getString(R.string.text_no_mail_clients), ShadowToast.getTextOfLatestToast());
	}

	/** The licence link opens ActivityHelp with the licence page at once. */
	@Test
	public void licenceLinkOpensLicencePage() {
		ActivityMain main = AppDriver.start();
		about(main).findViewById(R.id.textViewLicense).performClick();
		// Unlike helpPage, there is no idleFor before the URL is read, so the licence page must
		// already be loaded during setup.
		ActivityHelp help = AppDriver.open(main);
		assertEquals(main.getString(R.string.about_text_license), help.getTitle().toString());
		assertEquals("file:///android_asset/license.html",
				shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/**
	 * Every text must appear as the end of a line that follows ": " in the screen dump. For a
	 * title "Game", the dump must contain ": Game\n", which keeps a longer text that merely
	 * contains "Game" from matching.
	 */
	private static void assertMenu(ActivityMain main, int button, String mode, int title, int... choices) {
		main.findViewById(button).performClick();
		Intent intent = AppDriver.nextStarted(main);
		assertEquals(mode, intent.getStringExtra("MENU_MODE"));
		ActivityMenu menu = (ActivityMenu) AppDriver.build(intent).get();
		String screen = AppDriver.screen(menu);
		// The screen dump is passed as the failure message, so a failed assertion shows what was
		// actually on screen.
		assertTrue(screen, screen.contains(": " + main.getString(title) + "\n"));
		for (int choice : choices) {
			assertTrue(screen, screen.contains(": " + main.getString(choice) + "\n"));
		}
	}

	private static Dialog about(ActivityMain main) {
		shadowOf(main).clickMenuItem(R.id.action_about);
		// The wait sits between the menu click and the tag lookup, so the lookup sees whatever the
		// wait has let run.
		AppDriver.waitFor(() -> true);
		return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ABOUT")).getDialog();
	}

	/** Opens ActivityHelp and returns the page it loads: nothing at first, the page after 400 ms. */
	private static String helpPage(Intent intent) {
		// The first URL must be null, which proves the load is delayed. idleFor then runs the main
		// looper's tasks that are due within 400 ms, including the posted load.
		ActivityHelp help = (ActivityHelp) AppDriver.build(intent).get();
		WebView web = (WebView) help.findViewById(R.id.webView);
		assertNull(shadowOf(web).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		return shadowOf(web).getLastLoadedUrl();
	}

	private static String asset(String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
			// The delimiter \A matches only at the start of input, so next() returns the whole
			// stream as one token. An empty asset would throw NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}
}
