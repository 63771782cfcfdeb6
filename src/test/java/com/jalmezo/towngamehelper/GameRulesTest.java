package com.jalmezo.towngamehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;

import com.jalmezo.towngamehelper.gui.ActivityGame;
import com.jalmezo.towngamehelper.helpers.GameHelper;
import com.jalmezo.towngamehelper.types.CityFilter;
import com.jalmezo.towngamehelper.types.Language;

/** The rules of a game through the app's GameHelper: letters, cities played before, hints, game over. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	final GameTest g = new GameTest();

	@Before
	public void setUp() {
		AppDriver.reset();
	}

	/** The last letter skips letters outside the game's alphabet and a trailing "(...)"; Й may be skipped. */
	@Test
	public void lastLetterRule() {
		ActivityGame game = g.newGame(g.modeMenu(GameTest.USERS));
		GameTest.play(game, "Rio De Janeiro");
		assertEquals("O", GameTest.letter(game));
		GameHelper helper = (GameHelper) game.getDatabaseHelper();
		assertEquals("M T R O null", helper.lastLetterOf(" Amsterdam ") + " " + helper.lastLetterOf("Bogotá") + " "
				+ helper.lastLetterOf("Salvador (Bahia)") + " " + helper.lastLetterOf("Rio De Janeiro (RJ) ") + " " + helper.lastLetterOf(""));
		helper.setFilter(new CityFilter(Language.RUSSIAN));
		assertEquals("Н Н Й Т", helper.lastLetterOf("Казань") + " " + helper.lastLetterOf("Набережные Челны") + " "
				+ helper.lastLetterOf("Чистый") + " " + helper.parseLastLetter("Чистый", 'Й'));
	}

	/** A city played before is dropped from the matches: of two cities of one name the other is played at once. */
	@Test
	public void alreadyPlayedCheck() {
		ActivityGame game = g.newGame(g.modeMenu(GameTest.USERS));
		GameTest.play(game, "Santarem");
		shadowOf(AppDriver.dialog(game, "SCDT")).clickOnItem(0);
		GameTest.settle(game);
		for (String city : new String[] { "Madrid", "Dresden", "Nantes", "Santarem" }) {
			GameTest.play(game, city);
		}
		assertNull(game.getSupportFragmentManager().findFragmentByTag("SCDT"));
		assertTrue(GameTest.played(game), GameTest.played(game).matches("Player 1: Santarem \\(Portugal\\)\n(.*\n){3}Player 1: Santarem \\(Brazil\\)\n"));
	}

	/** Every fifth round of a player gives that player one more hint. */
	@Test
	public void hintEveryFifthRound() {
		ActivityGame game = g.newGame(g.modeMenu(GameTest.USERS));
		String[] chain = { "Aachen", "Nantes", "Saint Petersburg", "Gdansk", "Kazan", "Naples", "Salvador", "Recife", "Edinburgh", "Hamburg" };
		StringBuilder counts = new StringBuilder();
		for (String city : chain) {
			GameTest.play(game, city);
			counts.append(g.query("select help_hit_counts from saved_games")).append(' ');
		}
		assertEquals("3;3; 3;3; 3;3; 3;3; 3;3; 3;3; 3;3; 3;3; 4;3; 4;4; ", counts.toString());
		assertEquals("Turn: Player 1, hints left: 4", GameTest.turn(game));
		assertEquals(10, GameTest.played(game).split("\n").length);
	}

	/** The game ends when the computer's city uses up a letter or no letter has cities; a continued finished game says so. */
	@Test
	public void gameOverDetection() {
		Activity menu = g.modeMenu(GameTest.COMPUTER);
		ActivityGame game = g.newGame(menu);
		GameTest.play(game, "Warsaw");
		String over = g.s(R.string.text_game_over, 'W');
		assertEquals(over + "|1", g.toast() + "|" + g.query("select is_game_over from saved_games"));
		assertEquals("Player 1: Warsaw (Poland)\nComputer: Wroclaw (Poland)\n", GameTest.played(game));
		ShadowToast.reset();
		ActivityGame again = (ActivityGame) g.click(menu, GameTest.CONTINUE);
		AppDriver.waitFor(() -> over.equals(g.toast()));
		assertEquals(GameTest.played(game), GameTest.played(again));

		// no city on any letter: a hint at the first turn ends the game
		g.newGame(menu);
		CityFilter none = new CityFilter(Language.ENGLISH);
		none.populationRange = "2000000000,0";
		g.execIn("game_data.db3", "update saved_games set filter = ?", none.serialize());
		ActivityGame empty = (ActivityGame) g.click(menu, GameTest.CONTINUE);
		GameTest.menu(empty, R.id.menu_item_help_from_comp);
		GameTest.settle(empty);
		assertEquals(g.s(R.string.error_text_toast_no_cities_on_letters) + "|1|", g.toast() + "|"
				+ g.query("select is_game_over from saved_games") + "|" + GameTest.played(empty));
	}
}
