/*
 * Runs one game of naming cities, where each new city must start with the last usable letter of
 * the previous one. It ties the played-city list, input field, submit button, countdown and score
 * views to a per-game database. The constructor rebuilds the turn from the latest played city and,
 * in a computer game, starts the computer's move if it is due. A typed or recognized word goes
 * through submitWord to a WordSearchTask, whose result reaches playCity directly or through
 * CitySelectDialog. playCity stores the city, grants round hints, derives the next letter and
 * hands the turn to the next user or to a ComputerTurnTask, while hints take the same path through
 * ComputerHelpTask and playHintCity. currentCity and currentLetter are the turn state shared by
 * all of these, and finishGame marks the saved game over.
 */
package com.jalmezo.towngamehelper.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;
import com.jalmezo.towngamehelper.db.AppSettingsDatabase;
import com.jalmezo.towngamehelper.db.GameDataDatabase;
import com.jalmezo.towngamehelper.db.GameSessionStore;
import com.jalmezo.towngamehelper.db.UserHitCounter;
import com.jalmezo.towngamehelper.database.AchievementsTable;
import com.jalmezo.towngamehelper.database.UsersTable;
import com.jalmezo.towngamehelper.gui.ActivityTimeGameEnd;
import com.jalmezo.towngamehelper.gui.AppSettings;
import com.jalmezo.towngamehelper.gui.BackgroundTask;
import com.jalmezo.towngamehelper.gui.ContextDialog;
import com.jalmezo.towngamehelper.gui.PlayedCityCursorAdapter;
import com.jalmezo.towngamehelper.gui.ProgressDialogFragment;
import com.jalmezo.towngamehelper.gui.Task.TaskListener;
import com.jalmezo.towngamehelper.types.CityFilter;
import com.jalmezo.towngamehelper.types.CityRow;
import com.jalmezo.towngamehelper.types.GameOverException;
import com.jalmezo.towngamehelper.types.GameRecord;
import com.jalmezo.towngamehelper.types.Language;
import com.jalmezo.towngamehelper.types.PlayedCity;
import com.jalmezo.towngamehelper.types.PlayedState;
import com.jalmezo.towngamehelper.types.PlayerType;
import com.jalmezo.towngamehelper.types.UserType;
import com.jalmezo.towngamehelper.types.UserInGame;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public final class GameHelper extends BaseDatabaseHelper {

	/**
	 * The same tags are passed to show and to the refresh calls in the constructor, so each kind
	 * of dialog is looked up by one fixed tag.
	 */
	private static final String DIALOG_CITY_SELECT = "SCDT";

	/**
	 * Reaction when the next letter has no unplayed cities left; an implementation either ends the
	 * game in place or throws GameOverException so that the caller's catch handles it.
	 */
	interface GameOverCallback {
		void onTurnFailed() throws GameOverException;
	}

	private static final String DIALOG_COMPUTER_THINK = "CTDT";
	private static final String DIALOG_COMPUTER_HELP_THINK = "CHTDT";

	private static final String DIALOG_MATCH_CITY = "MDT";
	public final GameRecord gameRecord;
	public final PlayerType gameType;

	private final EditText inputField;
	final Button button;
	GameDataDatabase database;
	private final ListView listView;
	private PlayedCityCursorAdapter adapter;
	public CountdownTimer timer;
	public UserHitCounter turnManager;
	public GameSessionStore savedGameStore;

	private GamePlayRecorder roundTracker;
	CityRow currentCity;
	/**
	 * Letter the next city must start with; it is null before the first city, which lets any first
	 * letter through submitWord and makes pickRandomCity choose one.
	 */
	Character currentLetter;
	public Scorer scorer;

	/**
	 * Reason set by findCities when a search yields nothing; the submitText callback shows it.
	 */
	String message;

	public static void showToast(Context context, String message, int duration) {
		Toast toast = Toast.makeText(context, message, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public boolean ready = true;

	/**
	 * Returns the matching cities not yet played in this game, compared by geoname id. Example:
	 * three matches with one already played give an array of the other two. If all three are
	 * played, the result is empty and message names the first match. An empty result also sets
	 * message, except when the game database cannot be opened.
	 */
	private CityRow[] findCities(String word) {
		CityRow[] pairs;
		pairs = this.dbHelper.searchCities(word);
		if (pairs.length == 0) {
			if (dbHelper.settings.getQuery().isActive())
				message = context.getString(R.string.text_no_such_city_or_condition, word);
			else
				message = context.getString(R.string.text_no_such_city, word);
			pairs = new CityRow[0];
		} else {
			Vector<CityRow> buffer  = new  Vector<CityRow>();
			GameDataDatabase open = openDatabase();
			if (open == null) {
				pairs = new CityRow[0]; 
			}
			else {
				for (CityRow pair : pairs) {
					if (!open.hasGeonameId(pair.cityId))
						buffer.add(pair);
				}
				open.close();
				// The array is rebuilt only when something was filtered out, so a search with no
				// played matches returns the original array.
				if (buffer.size() != pairs.length) {
					if (buffer.size() == 0) {
						message = context.getString(R.string.text_all_matches_of_city_were_played, pairs[0].title);
						pairs = new CityRow[0];  
					} else {
						pairs = new CityRow[buffer.size()];
						int n = 0;
						for (CityRow pair : buffer) {
							pairs[n] = pair;
							n++;
						}
					}
				}
			}
		}
		return pairs;
	}

	/**
	 * A single candidate is played at once; several open a selection dialog, which later calls
	 * playCity with the same byHint flag.
	 */
	private void chooseCity(CityRow[] outputCities, boolean byHint) {
		if (outputCities.length == 1) {
			playCity(outputCities[0], byHint);
		} else {
			new CitySelectDialog(outputCities, context, this, byHint).show(fragmentManager, DIALOG_CITY_SELECT);
		}
	}


	public GameHelper(PlayerType gameType, Context context, FragmentManager manager, GameRecord gameRecord,
			boolean isNew, ListView playedList, EditText inputField, Button button, TextView countdownView,
			TextView scoreView, int scoreBase) {
		super(context, manager, gameRecord.filter, isNew);
		this.gameType = gameType;
		this.gameRecord = gameRecord;
		this.listView = playedList;
		this.inputField = inputField;
		this.button = button;
		turnManager = new UserHitCounter(this.gameType, context, gameRecord.playerIds);
		savedGameStore = GameSessionStore.open(this.gameType, this.context);
		// Only COMPUTER_TIME_GAME ends the game when the countdown runs out; other modes get a
		// listener that does nothing.
		timer = new CountdownTimer(gameType, gameRecord.gameTime, context, countdownView,
				this.gameType == PlayerType.COMPUTER_TIME_GAME ? new CountdownTimer.OnFinishListener() {
					@Override
					public void onFinished() {
						endTimeGame();
					}
				} : new CountdownTimer.OnFinishListener() {
					@Override
					public void onFinished() { }
				});
		// The first id in playerIds is the user whose name, statistics and score are recorded.
		long userId = gameRecord.playerIds.get(0).intValue();
		String userName = AppSettingsDatabase.getInstance(context).getUser(userId).userName;
		roundTracker = new GamePlayRecorder(userId, gameRecord.filter.getLanguage(), this.context);
		// Only time games keep a real score; other modes get NoOpScorer.
		scorer = this.gameType == PlayerType.COMPUTER_TIME_GAME ? new ScoreCounter(userName,
				scoreBase, gameRecord.difficulty, scoreView, this.context) : new NoOpScorer();
		if (isNew) {
			// every player starts a new game with three hints
			String hintCounts = "";
			for (UserInGame user : turnManager.users) {
				user.hintCount = 3;
				// With two users the string becomes "3;3;", and it is stored so that a reloaded
				// game can restore the counts.
				hintCounts = hintCounts + "3;";
			}
			gameRecord.helpHitCounts = hintCounts;
			if (turnManager.store != null) {
				turnManager.store.updateHelpHitCounts(gameRecord.id, gameRecord.helpHitCounts);
			}
		} else {
			// A loaded game takes its counts from the saved record instead.
			turnManager.restoreHitCounts(gameRecord);
		}

		GameDataDatabase open = openDatabase();
		if (open != null) {
			try {
				PlayedCity last = open.getLatestCity();
				// The latest played city fixes the letter for the next move; with none played,
				// currentLetter stays null and any first letter is accepted.
				if (last != null) {
					CityRow city = dbHelper.getCityDetails(last.geonameId);
					currentCity = city;
					currentLetter = lastLetterOf(city.title);
					// A finished game only reports game over and returns before the dialog refresh
					// below; the finally block still closes the database.
					if (gameRecord.finished) {
						showGameOver(currentLetter);
						return;
					} else {
						// If the letter has no cities left, the game is finished and reported
						// here, and the constructor returns before the dialogs are refreshed.
						if (!verifyNextLetter(open, new GameOverCallback() {
							@Override
							public void onTurnFailed() {
								finishGame();
								showGameOver(currentLetter);
							}
						}))
							return;
						UserType playerType = AppSettingsDatabase.getInstance(this.context).getUser(last.userId).userType;
						// When a person played the last city in a computer game, the computer
						// moves next; the check avoids starting a second move while a think dialog
						// with that tag is still shown.
						if (playerType != UserType.Computer && this.gameType == PlayerType.COMPUTER) {
							if (!ProgressDialogFragment.isShowing(DIALOG_COMPUTER_THINK, manager))
							computerTurn(currentLetter);
						} else {
							// In a local user game, if LocalUser1 played the last city, the turn
							// is passed on before the letter hint is shown.
							if (playerType == UserType.LocalUser1 && this.gameType == PlayerType.USER)
								turnManager.nextUser();
							showLetterHint();
						}
					}
				} else {
					currentLetter = null;
				}
				// Each dialog tag is updated with this helper and context, so a dialog still held
				// by the fragment manager is tied to the current game.
				ProgressDialogFragment.update(DIALOG_MATCH_CITY, fragmentManager, this.context, this);
				ProgressDialogFragment.update(DIALOG_COMPUTER_THINK, fragmentManager, this.context, this);
				ProgressDialogFragment.update(DIALOG_COMPUTER_HELP_THINK, fragmentManager, this.context, this);
				ContextDialog.refreshDialog(DIALOG_CITY_SELECT, fragmentManager, this.context, this);
			}
			catch (GameOverException e) {
				
			} finally {
				if (open != null) {
					open.close();
				}
			}
		}
	}

	/**
	 * Restarts the countdown and sets ready when play continues after a pause.
	 */
	public void resumeTurn() {
		this.timer.start();
		this.ready = true;
	}

	final private boolean verifyNextLetter(GameDataDatabase open, GameOverCallback nextGame)
			throws GameOverException {
		// Loops only while the current letter has no unplayed cities left. For 'Й', the letter
		// before it in the title is tried instead. Any other used-up letter ends the game through
		// the callback, closes the database first (so a throwing callback leaves it closed too) and
		// returns false.
		while (!isLetterFinished(currentLetter, open)) {
			if (currentLetter.equals('Й'))
				currentLetter = parseLastLetter(currentCity.title, 'Й');
			else {
				open.close();
				nextGame.onTurnFailed();
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true when unplayed cities remain for the letter, by comparing the dictionary count
	 * with the played count. For example, 40 cities with 12 played gives true, and 40 with 40
	 * played gives false. A missing database, dictionary helper or letter also counts as true, so
	 * verifyNextLetter neither loops nor ends the game on them.
	 */
	private boolean isLetterFinished(Character letter, GameDataDatabase open) {
		if (open == null || dbHelper == null || letter == null)
			return true;
		int total = dbHelper.countCities(letter.toString());
		int used = open.countCitiesByLetter(letter);
		return total - used != 0;
	}

	/**
	 * Returns an empty string when there is no context, so callers can still build a message.
	 */
	public String getGameOverMessage(Character letter) {
		if (context != null)
			return context.getString(R.string.text_game_over, letter);
		else
			return "";
	}

	public void showGameOver(Character letter) {
		showToast(context, getGameOverMessage(letter), Toast.LENGTH_LONG);
	}

	/**
	 * Marks the game over and reads the score and record status before saving them, then opens the
	 * result screen and finishes the current one. The context must be an Activity for the cast.
	 */
	public void endTimeGame() {
		gameRecord.finished = true;
		savedGameStore.markGameOver(gameRecord.id);
		int score = scorer.getScore();
		boolean newRecord = scorer.isNewRecord();
		scorer.save();
		context.startActivity(ActivityTimeGameEnd.createIntent(context, score, newRecord, gameRecord.difficulty));
		((Activity) context).finish();
	}

	@Override
	public GameDataDatabase openDatabase() {
		GameDataDatabase open = null;
		try {
			open = new GameDataDatabase(context, gameRecord.tableName);
		} catch (SQLException e) {
			com.b.a.a_2.a(e);
			Toast.makeText(context, R.string.error_database_open, Toast.LENGTH_SHORT).show();
			open = null;
		}
		return open;
	}

	public Character lastLetterOf(String word) {
		return parseLastLetter(word, null);
	}

	/**
	 * Finds the last character of the trimmed, upper-cased word that is in the language alphabet
	 * and differs from exception, or null if there is none. A trailing ')' means the part before
	 * the first '(' is parsed instead, so "Paris (Texas)" yields the last letter of "PARIS"; that
	 * recursion ignores exception. Otherwise characters are scanned backward, so with exception
	 * 'Й' a title ending in "ИЙ" yields 'И', provided both letters are in the alphabet.
	 */
	public Character parseLastLetter(String word, Character exception) {
		Character lastChar = null;
		if (!TextUtils.isEmpty(word)) {
			List<Character> abc = Arrays.asList(this.filter.getLanguage().flagChars);
			word = word.trim().toUpperCase();
			if (!TextUtils.isEmpty(word)) {
				lastChar = word.charAt(word.length() - 1);
				if (isBadLetter(abc, lastChar, exception)) {
					if (lastChar == ')') {
						String[] split = word.split("\\(");
						if (split.length >= 2)
							lastChar = lastLetterOf(split[0]);
						else
							lastChar = null;
					} else {
						// letterPos counts from the end, where 2 is the second-to-last character;
						// if the scan passes the first character, the result is null.
						int letterPos = 2;
						while (letterPos <= word.length() && isBadLetter(abc, word.charAt(word.length() - letterPos), exception))
							letterPos++;
						if (letterPos <= word.length()) {
							lastChar = word.charAt(word.length() - letterPos);
						} else
							lastChar = null;
					}
				}
			}
		}
		return lastChar;
	}

	/**
	 * A letter is bad when it is outside the alphabet or equals the exception.
	 */
	private static boolean isBadLetter(List<Character> fine, Character current, Character exception) {
		return !fine.contains(current) || exception != null && current.equals(exception);
	}

	/**
	 * Builds a fresh adapter on a new cursor; any failure is ignored and the list stays as it was.
	 */
	public void refreshList() {
		if (this.listView != null) {
			try {
				Cursor open = queryCursor();
				if (open != null) {
					adapter = new PlayedCityCursorAdapter(context, listView, open, filter.getLanguage(), dbHelper);
					listView.setAdapter(adapter);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Swaps the cursor of the existing adapter and selects the position after the last row so the
	 * newest city is in view. Nothing happens before refreshList has created an adapter.
	 */
	public void updateList() {
		if (this.listView != null && adapter != null) {
			try {
				Cursor open = queryCursor();
				if (open != null) {
					adapter.changeCursor(open);
					listView.setSelection(open.getCount());
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Shows a think dialog that cannot be cancelled and runs a ComputerTurnTask for the letter; a
	 * null letter only shows an error toast.
	 */
	private void computerTurn(Character letter) {
		if (letter != null) {
			ComputerTurnTask computerTurnTask = new ComputerTurnTask(letter, context.getString(R.string.text_computer_turn));
			ProgressDialogFragment compThinking = new ComputerThinkDialog(context);
			compThinking.setCurrentTask(computerTurnTask);
			compThinking.deliverResult(this);
			compThinking.setCancelable(false);
			compThinking.show(fragmentManager, DIALOG_COMPUTER_THINK);
		} else
			GameHelper.showToast(context, context.getString(R.string.error_toast_incorrect_letter_for_game), Toast.LENGTH_SHORT);
	}

	/**
	 * Re-enables the submit button after a turn.
	 */
	final void enableInput() {
		if (this.button != null)
			this.button.setEnabled(true);
	}

	/**
	 * Processes new entered word.
	 * Shows match dialog until search ends.
	 */
	public void submitText() {
		// Both views are required, because the word comes from inputField and the results go to
		// the list.
		if (this.inputField == null || this.listView == null) {
			showToast(this.context, this.context.getString(R.string.error_toast_text_incorrect_helper_inicialization), Toast.LENGTH_SHORT);
			enableInput();
		} else
			submitWord(this.inputField.getText().toString(), this.fragmentManager, new SearchCallback() {
				@Override
				public void onResult(GameHelper owner, String message) {
					// Shows the helper's message field set by findCities, not the callback
					// argument, and shows nothing when that field is empty.
					if (GameHelper.this.message == null || GameHelper.this.message.length() == 0 || owner == null)
						return;
					showToast(owner.context, GameHelper.this.message, Toast.LENGTH_LONG);
				}
			});
	}

	/**
	 * Only the first recognition candidate is tried, and an empty list does nothing.
	 */
	public void submitRecognized(ArrayList<String> recognized) {
		if (recognized.size() != 0)
			submitWord(recognized.get(0), this.fragmentManager, new SearchCallback() {
				@Override
				public void onResult(GameHelper owner, String word) {
					// When nothing matches, the recognized word itself appears in the error.
					if (owner != null)
						showToast(owner.context, owner.context.getString(R.string.error_toast_incorrect_recognition_or_town_not_found, word), Toast.LENGTH_LONG);
				}
			});
	}

	/**
	 * The first character of the trimmed, upper-cased word must equal currentLetter, and before
	 * the first city any letter passes. Example: with currentLetter 'M', "moscow" gives 'M' and
	 * starts the search, while "kazan" gives 'K', shows the mismatch and resets the field to "M".
	 * Returns true only when the search dialog was shown.
	 */
	private boolean submitWord(String word, FragmentManager m, final SearchCallback callback) {
		boolean result = false;
		if (this.gameRecord.finished) {
			this.showGameOver(this.currentLetter);
		} else if (TextUtils.isEmpty(word)) {
			this.enableInput();
		} else {
			Character lastChar = null;
			if (word != null) {
				String text = word.trim();
				// A blank word becomes ' ', which fails the letter check whenever currentLetter is
				// set.
				if (TextUtils.isEmpty(text))
					lastChar = ' ';
				else
					lastChar = text.trim().toUpperCase().charAt(0);
			}
			if (lastChar == null || this.currentLetter != null && lastChar.compareTo(this.currentLetter) != 0) {
				showToast(this.context,
						context.getString(R.string.text_incorrect_first_letter,
										  word, lastChar, this.currentLetter),
						Toast.LENGTH_LONG);
				inputField.setText(currentLetter.toString());
				enableInput();
			} else {
				// The match dialog cannot be cancelled, and the search task gets this helper
				// through the dialog.
				ProgressDialogFragment waitDialog = new WaitDialog(context);
				waitDialog.setCurrentTask(new WordSearchTask(callback, word, this.context.getString(R.string.text_progress_match)));
				waitDialog.deliverResult(GameHelper.this);
				waitDialog.setCancelable(false);
				waitDialog.show(m, DIALOG_MATCH_CITY);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Selects actual played data from database.
	 * Opens the database on first use; returns null if it can't be opened.
	 * @return Cursor to current played city list.
	 * @throws SQLException
	 */
	private Cursor queryCursor() throws SQLException {		
		if (database == null) {
			database = openDatabase();
			if (database == null)
				return null;
		}
		return database.getCityCursor();
	}

	/**
	 * Shows the current letter in the input field.
	 */
	final void showLetterHint() {
		// Puts the letter in the field with the cursor after it, so the user types the rest of the
		// name.
		if (this.inputField != null && this.currentLetter != null) {
			this.inputField.setText(this.currentLetter.toString().toUpperCase());
			this.inputField.setSelection(1);
		}
	}

	/**
	 * Picks a city for the current player as a hint and plays it.
	 */
	private final class ComputerHelpTask extends ComputerTurnTask {

		public ComputerHelpTask(String title) {
			// This letter is not used, because compute is overridden and picks a city from the
			// current letter.
			super('A', title);
		}

		private boolean hintAvailable = false;

		private CityRow helpedCity;

		/**
		 * Does anything only when the submit button is enabled, and disables it so a second hint
		 * cannot start while this one runs. The current user loses one hint if they have any, and
		 * the counts are shown and saved either way.
		 */
		@Override
		public void onPreExecute() {
			boolean available = false;
			super.onPreExecute();
			if (owner != null) {
				GameHelper helper = owner;
				if (helper.button.isEnabled()) {
					helper.button.setEnabled(false);
					UserHitCounter counter = helper.turnManager;
					GameRecord record = helper.gameRecord;
					// using a hint costs the current user one of their hints
					if (counter.currentIndex >= 0 && counter.currentIndex < counter.userCount) {
						UserInGame user = counter.users.elementAt(counter.currentIndex);
						if (user.hintCount > 0) {
							user.hintCount--;
						}
						counter.updateHitCountView();
						counter.saveHitCounts(record);
					}
					available = true;
				}
				hintAvailable = available;
			}
		}

		@Override
		public Object compute() {
			// Without hintAvailable, helpedCity stays null, so setArgs re-enables the button
			// through playHintCity.
			if (owner != null && hintAvailable) {
				StringBuilder sb = new StringBuilder();
				helpedCity = owner.pickRandomCity(sb);
				resultMessage = sb.toString();
			}
		    return null;
		}

		@Override
		public void setArgs(Object arg) {
			if (resultMessage != null && resultMessage.length() != 0) {
				showToast(GameHelper.this.context, resultMessage, Toast.LENGTH_LONG);
			}
			if (owner != null) {
				owner.playHintCity(helpedCity);
			}
		}
	}

	/**
	 * Spinner dialog that cannot be cancelled; the no-argument constructor lets the fragment
	 * framework recreate it.
	 */
	public static final class ComputerThinkDialog extends ProgressDialogFragment {
		public ComputerThinkDialog() { }
		public ComputerThinkDialog(Context context) {
			super(context);
		}
		@Override
		public ProgressDialog createProgressDialog(ProgressDialog dialog, Context context) {
			dialog.setMessage(context.getResources().getString(R.string.text_computer_think));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
			return dialog;
		}
	}

	/**
	 * Same spinner setup as the think dialog, with the wait text.
	 */
	public static final class WaitDialog extends ProgressDialogFragment {
		public WaitDialog() { }
		public WaitDialog(Context context) {
			super(context);
		}
		@Override
		public ProgressDialog createProgressDialog(ProgressDialog dialog, Context context) {
			dialog.setMessage(context.getResources().getString(R.string.text_please_wait));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
			return dialog;
		}
	}

	/**
	 * Background task in which the computer picks and plays a city for the given letter.
	 */
	private class ComputerTurnTask extends BackgroundTask<Void> {
		/**
		 * An empty string means there is no message; setArgs shows a toast only when compute has
		 * filled it.
		 */
		protected String resultMessage = new String();
		private final Character letter;
		private final String title;
		/**
		 * Set through setResult with a GameHelper; until then compute returns at once.
		 */
		protected GameHelper owner;
		
		public ComputerTurnTask(Character letter, String title) {
			this.title = title;
			this.letter = letter;
		}

		@Override
		public Object compute() {
			if (owner == null) return null;
			try {
				// The pick and the save go through owner, while currentCity and currentLetter
				// below belong to the helper that created the task.
				CityRow computerCity = owner.pickRandomEntry(letter);
				GameDataDatabase open = GameHelper.this.openDatabase();
				// The city is stored under the computer user id, with the letter it was requested
				// for.
				owner.saveEntry(computerCity, UsersTable.COMPUTER_USER_ID, letter,
								PlayedState.Played, open);
				currentCity = computerCity;
				currentLetter = lastLetterOf(currentCity.title);
				// If the new letter has no cities, the callback throws, and the catch below shows
				// the game-over message and finishes the game.
				if (owner.verifyNextLetter(open, new GameOverCallback() {
					@Override
					public void onTurnFailed() throws GameOverException {
						throw new GameOverException(currentLetter, owner.context);
					}
				})) {
					while (!owner.isLetterFinished(currentLetter, open)) {
						if (currentLetter.equals('Й'))
							currentLetter = parseLastLetter(currentCity.title, 'Й');
						else {
							open.close();
							break;
						}
					}
					open.close();
					// Games that are not timed wait one second before setArgs runs.
					if (owner.gameRecord.type != PlayerType.COMPUTER_TIME_GAME)
						Thread.sleep(1000);
				}
			} catch (SQLException e) {
				resultMessage = e.toString();
			} catch (GameOverException e) {
				resultMessage = owner.getGameOverMessage(e.letter);
				owner.finishGame();
			} catch (InterruptedException e) {
				resultMessage = e.toString();
			}
			return null;
		}

		/**
		 * After the computer's move, refreshes the list and puts the new letter in the input
		 * field.
		 */
		@Override
		public void setArgs(Object arg) {
			if (resultMessage.length() != 0) {
				showToast(GameHelper.this.context, resultMessage, Toast.LENGTH_SHORT);
			}
			if (owner != null) {
				owner.updateList();
				owner.showLetterHint();
			}
		}

		@Override
		public final Object getResult() {
			return owner;
		}

		@Override
		public final void setResult(Object o) {
			if (o instanceof GameHelper) {
				owner = (GameHelper) o;
			}
		}

		@Override
		public final String getTitle() {
			return title;
		}
	}

	/**
	 * Called when a search found no playable city.
	 */
	public interface SearchCallback {
		public void onResult(GameHelper owner, String message);
	}

	/**
	 * Looks up cities matching the entered or recognized word and plays one of them.
	 * If nothing matches, reports through the callback.
	 */
	private final class WordSearchTask extends BackgroundTask<CityRow[]> {
		/**
		 * Weak reference, so a pending search does not keep the helper reachable; each step checks
		 * it for null.
		 */
		private WeakReference<GameHelper> ownerRef;
		private final String word;
		private final SearchCallback callback;
		private final String title;
		
		public WordSearchTask(SearchCallback callback, String word, String title) {
			super();
			this.word = word;
			this.callback = callback;
			this.title = title;
		}
		
		@Override
		public void onTaskStart() {
			// The countdown is paused here and restarted in setArgs, whatever the result.
			GameHelper owner = ownerRef.get();
			if (owner != null) {
				// The countdown is paused during the search and restarted in setArgs whatever
				// the result.
				owner.timer.paused = true;
			}
		}

		@Override
		public Object compute() {
			if (ownerRef == null) return null;
			GameHelper owner = ownerRef.get();
			if (owner == null)
				return null;
			CityRow[] list = owner.findCities(word);
			// An empty result becomes null, so setArgs reports through the callback.
			if (list.length == 0)
				list = null;
			return list;
		}

		@Override
		public void setArgs(Object result) {
			if (ownerRef != null) {
				GameHelper owner = ownerRef.get();
				if (owner == null) return;
				owner.timer.start();
				// A non-null result always holds at least one city, because compute turns an empty
				// array into null.
				if (result != null) {
					owner.chooseCity((CityRow[]) result, false);
				} else if (this.callback != null) {
					callback.onResult(owner, word);
				}
			}
			// Called on the helper that created the task, even when the weak owner is gone.
			enableInput();
		}

		@Override
		public void setListener(TaskListener listener) {
			this.listener = listener;
		}

		@Override
		public Object getResult() {
			return ownerRef.get();
		}
		
		@Override
		public void setResult(Object o) {
			if (o instanceof GameHelper)
				ownerRef = new WeakReference<GameHelper>((GameHelper) o);
		}
		
		@Override
		public void run() {
			// Starts the task with a one-element array of Void.
			this.execute(new Void[1]);	
		}
		
		@Override
		public void cancel() {
			super.cancel(true);
		}
		
		@Override
		public String getTitle() {
			return title;
		}
	}

	/**
	 * Picks a city for the current letter. If no letter is set yet, chooses
	 * a random letter that still has cities.
	 * 
	 * @param sb receives failure reason.
	 * @return city found or null if failed.
	 */
	public CityRow pickRandomCity(StringBuilder sb) {
		CityRow result = null;
		try {
			if (currentLetter == null) {
				Character[] letters = filter.getLanguage().flagChars;
				Character hintLetter = null;
				if (letters.length != 0) {
					int probePos = new Random().nextInt(letters.length);
					// Letters are checked at a random index first, then at indices 0 to the last.
					// With four letters and a random 2, the checks go 2, 0, 1, 2, 3. If none has
					// cities, the game is finished and sb explains why.
					int n = 0;
					// a random letter first, then every letter in order
					while (true) {
						if (dbHelper.countCities(letters[probePos].toString()) != 0) {
							hintLetter = letters[probePos];
							break;
						}
						if (n >= letters.length)
							break;
						probePos = n;
						n++;
					}
				}
				currentLetter = hintLetter;
				if (currentLetter == null) {
					sb.append(this.context.getString(R.string.error_text_toast_no_cities_on_letters));
					finishGame();
					return result;
				}
			}
			// A GameOverException from the pick finishes the game and puts the game-over text in
			// sb.
			result = pickRandomEntry(currentLetter);
		} catch (SQLException e) {
			sb.append(e.toString());
		} catch (GameOverException e) {
			sb.append(getGameOverMessage(e.letter));
			finishGame();
		}
		return result;
	}

	/**
	 * Marks game as finished; a time game is ended with its score.
	 */
	public void finishGame() {
		gameRecord.finished = true;
		savedGameStore.markGameOver(gameRecord.id);
		// For a time game, endTimeGame sets the same flags again and leaves the screen.
		if (gameType == PlayerType.COMPUTER_TIME_GAME)
			endTimeGame();
	}

	/**
	 * Writes new city as played by hint.<br>
	 * If it's null - reactivates input for user input.
	 * @param computerCity
	 */
	public void playHintCity(CityRow computerCity) {
		if (computerCity != null)
			chooseCity(new CityRow[] { computerCity }, true);
		else
			this.button.setEnabled(true);
	}

	/**
	 * Sets new filter and stores it.
	 * @param newFilter
	 */
	public void changeFilter(CityFilter newFilter) {
		// The filter is kept in the base helper, the record, the statistics tracker and the
		// saved_games row, and it is also saved as the game-state setting. A failed row update is
		// only logged.
		super.setFilter(newFilter);
		this.gameRecord.filter = newFilter;
		roundTracker.language = newFilter.getLanguage();
		GameSessionStore store = savedGameStore;
		int gameId = gameRecord.id;
		if (store.database != null && store.savedGames != null) {
			try {
				store.savedGames.getDatabase().execSQL("update saved_games set filter = ?  where _id = ? ",
						new String[] { newFilter.serialize(), String.valueOf(gameId) });
			} catch (SQLException e) {
				store.logError(e);
			}
		}
		AppSettings.saveGameState(newFilter, gameType.getSourceCode(), context);
	}

	@Override
	public synchronized void onReset() {
		if (adapter != null)
			adapter.changeCursor((Cursor) null);
		if (this.database != null)
			this.database.close();
		if (turnManager != null)
			turnManager.close();
		if (savedGameStore != null)
			savedGameStore.close();
		this.timer.timer.cancel();
	}

	/**
	 * Asks computer about its variant of current letter and plays it.
	 */
	public void requestComputerHelp() {
		// Uses its own dialog tag, so the constructor refreshes a hint in progress separately from
		// a computer move.
		ComputerHelpTask computerHelpTask = new ComputerHelpTask(context.getString(R.string.text_computer_help_turn));
		ProgressDialogFragment computerThink = new ComputerThinkDialog(context);
		computerThink.setCurrentTask(computerHelpTask);
		computerThink.deliverResult(GameHelper.this);
		computerThink.setCancelable(false);
		computerThink.show(fragmentManager, DIALOG_COMPUTER_HELP_THINK);
	}

	/**
	 * Lets the user choose one of several matching cities.
	 */
	public static final class CitySelectDialog extends ContextDialog {
		/**
		 * No-argument form used for recreation; it holds no cities, so its list is empty.
		 */
		public CitySelectDialog() { this.cities = new CityRow[0]; }
		public CitySelectDialog(CityRow[] outputCities, Context context, Object data, boolean byHint) {
			super(context, data);
			this.cities = outputCities;
			this.byHint = byHint;
		}
		private final CityRow[] cities;
		private boolean byHint = false;
		
		@Override
		public Dialog createDialog() {
			TGHApplication.trackAppView(R.string.screen_dialog_select_city);
			Dialog dialog;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			String[] values = new String[cities.length];
			int i = 0;
			for (CityRow city : cities) {
				values[i] = city.getDisplayName();
				i++;
			}
			builder.setTitle(R.string.dialog_select_city_title).setItems(values, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The 'which' argument contains the index position
							// of the selected item
							Object data = CitySelectDialog.this.data;
							// Plays the picked city through the helper stored as data; the dialog
							// closes whatever data holds.
							if (data != null && data instanceof GameHelper) {
								GameHelper owner = (GameHelper) data;
								if (cities != null) {
									owner.playCity(cities[which], byHint);
								}
								dismiss();
							} else {
								dismiss();
							}
						}
					});
			dialog = builder.create();
			// Touching outside does not close the dialog; cancelling it re-enables input through
			// onCancel.
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			Object data = this.data;
			if (data != null && data instanceof GameHelper) {
				GameHelper owner = (GameHelper) data;
				owner.enableInput();
				dismiss();
			} else {
				dismiss();
			}
		}
	}

	/**
	 * Saves the given city as played by the current user, updates hint counts
	 * and statistics, then passes the turn on.
	 * @param cityRow city which was found
	 * @param byHint whether the city was found by a hint
	 */
	public void playCity(CityRow cityRow, boolean byHint) {
		// hintsCount is 1 for a hinted city and is added to the player's remaining hints when the
		// first turn is recorded.
		int hintsCount = byHint ? 1 : 0;
		// The letter saved is the first character of the title as stored.
		saveEntryTimed(cityRow, turnManager.getCurrentUser().userId, Character.valueOf(cityRow.title.charAt(0)),
				byHint ? PlayedState.PlayedByHint : PlayedState.Played);
		GameDataDatabase open = openDatabase();
		if (open != null) {
			PlayedCity latestCity = open.getLatestCity();
			// Turn 1 is the game's first city, so the game is recorded once, here.
			if (latestCity.turnNumber == 1) {
				roundTracker.recordGame(hintsCount + turnManager.getCurrentUser().hintCount);
			}
			UserHitCounter counter = turnManager;
			if (counter.currentIndex >= 0 && counter.currentIndex < counter.userCount && latestCity != null) {
				float round = 1.0F;
				UserInGame user = counter.users.elementAt(counter.currentIndex);
				// Rounds come from turn numbers, using integer division before the result becomes
				// a float. In a computer game there are two turns per round, so turn 9 gives 8/2+1
				// = 5. In a user game there are userCount turns per round, offset by turnOrder, so
				// with three users, turnOrder 0 and turn 13 gives 12/3+1 = 5. Other kinds keep
				// round 1 and never earn a hint.
				if (counter.kind == PlayerType.COMPUTER) {
					round = (latestCity.turnNumber - 1) / 2 + 1;
				} else if (counter.kind == PlayerType.USER) {
					round = (latestCity.turnNumber - (user.turnOrder + 1)) / counter.userCount + 1;
				}
				// every fifth round of a player earns one more hint
				if (round % 5.0F == 0.0F) {
					user.hintCount++;
					roundTracker.database.gameTable.addHints(roundTracker.userId, 1);
					counter.updateHitCountView();
					counter.saveHitCounts(gameRecord);
				}
			}
			currentCity = cityRow;
			currentLetter = lastLetterOf(currentCity.title);
			inputField.setText("");
			updateList();
			try {
				// If the new letter has no cities, the game ends and the method returns before the
				// turn moves on; this callback does not throw.
				if (!verifyNextLetter(open, new GameOverCallback() {
					@Override
					public void onTurnFailed() throws GameOverException {
						finishGame();
						showGameOver(currentLetter);
					}
				}))
					return;
			} catch (GameOverException e) {
			}
			open.close();
			// Time games add the city's score and then run the computer-game steps.
			switch (gameType) {
			case COMPUTER_TIME_GAME:
				scorer.addCityScore(currentCity, latestCity.turnNumber);
				// falls through
			case COMPUTER: {
				GamePlayRecorder tracker = this.roundTracker;
				CityRow playedCity = this.currentCity;
				AppSettingsDatabase settings = tracker.database;
				long userId = tracker.userId;
				Language language = tracker.language;
				// Statistics go to the recorded user: towns played, used_hints when the city came
				// from a hint, and the city's first letter for the language.
				settings.gameTable.incrementTownsPlayed(userId);
				if (byHint) {
					AchievementsTable achievements = settings.gameTable;
					achievements.updateColumn(userId, "used_hints",
							String.valueOf(achievements.findById(userId).usedHints + 1));
				}
				settings.addLetter(userId, Character.valueOf(playedCity.title.charAt(0)), language);
				// The turn passes to the computer and its move starts in a dialog, then the
				// counter advances again before that move has finished.
				turnManager.nextUser();
				computerTurn(currentLetter);
				this.turnManager.nextUser();
				break;
			}
			case USER:
				// In a user game, the next player gets the turn and sees the letter.
				turnManager.nextUser();
				showLetterHint();
			break;
			default:
				break;
			}
			// Input is re-enabled for every game type that reaches this point, including while a
			// computer move is still running.
			enableInput();
		}
	}
}
