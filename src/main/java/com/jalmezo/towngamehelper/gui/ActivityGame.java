/*
 * Runs a single game screen for computer, two-player and timed modes, with the mode chosen by the
 * GM intent extra. onCreate either prepares a new saved game, picking a filter and a time limit,
 * or loads one from GameSessionStore. It then builds GameHelper, which owns the word list, input,
 * timer, turns and score. Voice input goes from the speech button to the recognizer, then to
 * onActivityResult, which stores the results, then to onPostResume, which submits them once.
 * onPause suspends the timer and writes elapsed seconds to the game's saved_games row. The nested
 * dialogs handle leaving a timed game and deleting the current game before restarting this
 * activity with a new game.
 */
package com.jalmezo.towngamehelper.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.SQLException;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;
import com.jalmezo.towngamehelper.db.CityDatabase;
import com.jalmezo.towngamehelper.db.GameDataDatabase;
import com.jalmezo.towngamehelper.db.GameSessionStore;
import com.jalmezo.towngamehelper.helpers.BaseDatabaseHelper;
import com.jalmezo.towngamehelper.helpers.GameHelper;
import com.jalmezo.towngamehelper.helpers.LanguageDetector;
import com.jalmezo.towngamehelper.types.CityFilter;
import com.jalmezo.towngamehelper.types.Difficulty;
import com.jalmezo.towngamehelper.types.GameRecord;
import com.jalmezo.towngamehelper.types.Language;
import com.jalmezo.towngamehelper.types.PlayedCity;
import com.jalmezo.towngamehelper.types.PlayerType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/* 
 * Activity used for all game modes
 */
public class ActivityGame extends BaseActivitiWithFilterCreateDialog {

    /**
     * True only when some activity handles speech recognition and LanguageDetector was built
     * without throwing; otherwise the speech button is hidden.
     */
    private boolean speechEnabled = false;
    /**
     * Set by onActivityResult and cleared by onPostResume, so each recognizer result is handled
     * exactly once.
     */
    private boolean speechPending = false;
    private ArrayList<String> speechResults;
    private LanguageDetector speechHelper;

    private PlayerType gameMode;
    private Difficulty difficulty;    
	/**
	 * Either a freshly created record from prepareGame or one loaded from the store; its filter
	 * becomes the activity's filter.
	 */
	private GameRecord savedGame;

    private GameHelper controller;

    @Override
    public final void onFilterChanged() {
        // The controller is null until onCreate has built it, so filter changes arriving earlier
        // are ignored.
        if (controller != null)
            controller.resumeTurn();
    }

    @Override
    public OkCancelDialog.ResultCallback createFilterListener() {
        // Callback for the filter dialog; it applies the accepted filter and resumes play.
        return new GameStateListener(this);
    }

    @Override
    public final BaseDatabaseHelper getDatabaseHelper() {
        // The base class reaches the game's database through the controller, which is null before
        // onCreate finishes.
        return controller;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);

        // Restores the score written under GAME_SCORES by onSaveInstanceState; a fresh start
        // begins at 0.
        int savedScore = 0;

        if (savedInstanceState != null) {
            savedScore = savedInstanceState.getInt("GAME_SCORES");
        }

        gameMode = PlayerType.COMPUTER;
        difficulty = Difficulty.NONE;
		// DeleteGameDialog sets this flag before restarting the activity, which sends onCreate
		// down the prepareGame path.
		boolean isNewGame = AppSettings.consumeNewGameFlag(this);

		// -1 means no game id was passed; both -1 and 0 load the latest saved game.
		int gameId = -1;

		// извлекаем тип игры: игра с компом или с пользователем
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getInt returns 0 for a missing key, so the mode comes from whatever code 0
			// maps to when GM is absent.
			gameMode = PlayerType.fromCode(extras.getInt("GM"));
			if (!isNewGame) {
				// A missing LGI key also yields 0 and therefore loads the latest game.
				gameId = extras.getInt("LGI");
			}
            if (extras.containsKey("GAME_DIFF")) {
                // valueOf throws IllegalArgumentException if the string is not an exact Difficulty
                // constant name.
                difficulty = Difficulty.valueOf(extras.getString("GAME_DIFF"));
            }
		}

        final ListView gameListView = (ListView) findViewById(R.id.listViewPlayedCities);

        final EditText gameWordEdit = (EditText) findViewById(R.id.editTextEnterCity);

		final Button playButton = (Button) findViewById(R.id.buttonPlayCity);

        TextView gameTimer = (TextView) findViewById(R.id.timerView);
        TextView userNumberView = (TextView) findViewById(R.id.textViewUsersTurn);
        TextView scoreView = (TextView) findViewById(R.id.scoreView);

        gameWordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                // Handles both the IME done action and a hardware Enter key; event is null for IME
                // actions, hence the null check. Returning true consumes every editor action, even
                // ignored ones.
                if (playButton != null && playButton.isEnabled() && (actionId == EditorInfo.IME_ACTION_DONE || ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))))) {
                    // this nesessary to avoid double click
                    playButton.setEnabled(false);
                    controller.submitText();
                }
                return true;
            }
        });

        // Only these three modes set a title and record a screen view; any other mode keeps the
        // layout's default title.
        if(gameMode == PlayerType.COMPUTER) {
            setTitle(getString(R.string.button_game_with_comp));
            TGHApplication.trackAppView(R.string.screen_computer_game);
        }
		else if (gameMode == PlayerType.USER) {
            setTitle(getString(R.string.button_game_with_user));
            TGHApplication.trackAppView(R.string.screen_user_game);
        }
        else if(gameMode == PlayerType.COMPUTER_TIME_GAME) {
            setTitle(getString(R.string.button_time_game));
            TGHApplication.trackAppView(R.string.screen_computer_time_game);
        }

        // The store is used only for creating or loading the record and is closed before the
        // controller is built.
        GameSessionStore store = GameSessionStore.open(gameMode, this);

        // create a filter for new game or restore the filter of the game being opened
        boolean needDialog = false;
        // needDialog is true only when prepareGame opened the filter dialog, and then the
        // controller must wait for it.
        if (isNewGame) {
            needDialog = prepareGame(store);
        } else if (gameId == 0 || gameId == -1) {
            // load last game
			savedGame = store.getLatestSavedGame();
			if (savedGame == null) {
				// the prepared game is new, so its players get their first hints
				isNewGame = true;
				needDialog = prepareGame(store);
			}
		} else {
			// A positive id loads that specific saved game.
			savedGame = store.getSavedGame(gameId);
		}

        store.close();

        this.filter = savedGame.filter;

        controller = new GameHelper(gameMode, this, getSupportFragmentManager(), savedGame, isNewGame, gameListView,
                gameWordEdit, playButton, gameTimer, scoreView, savedScore);

        controller.refreshList();
        // While the create dialog is open the controller is not ready, and onResume will not start
        // the timer.
        controller.ready = !needDialog;

        // The view is attached after construction and then refreshed, so the hit count shows at
        // once.
        controller.turnManager.hitCountView = userNumberView;
        controller.turnManager.updateHitCountView();

        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // this nesessary to avoid double click
                playButton.setEnabled(false);
                controller.submitText();
            }
        });


		// Counts the activities able to answer a recognize-speech intent; with none, speech input
		// is disabled.
		List<ResolveInfo> intents = getPackageManager().queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

		if (intents.size() != 0) {
            try {
                // Any exception from LanguageDetector, for example for the filter's language,
                // disables speech rather than failing the screen.
                speechHelper = new LanguageDetector(this, filter.getLanguage());
                speechEnabled = true;
            } catch(Exception ex) {
                speechEnabled = false;
            }
		} else {
			speechEnabled = false;
		}

		final ImageButton speachBtn = (ImageButton) findViewById(R.id.imageButtonSpeach);
		if (!speechEnabled) {
			speachBtn.setVisibility(View.GONE);
		} else {
			speachBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// выводим диалог речеввого ввода
                    if(speechHelper != null) {
                        TGHApplication.trackEventFromResource(R.string.event_voice_pressed);
                        LanguageDetector detector = speechHelper;
                        Activity activity = ActivityGame.this;
                        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getClass().getPackage().getName());
                        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                                activity.getString(R.string.text_hint_voice_recognition));
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        // Asks for at most two alternatives, and all of them are passed to
                        // submitRecognized.
                        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 2);
                        // A language tag is added only when the detector finds one; otherwise the
                        // recognizer uses its own default.
                        if (detector.languages.size() != 0) {
                            String language = detector.findLanguage(detector.languages);
                            if (language != null) {
                                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
                            }
                        }
                        // The request code 1234 is the one onActivityResult checks.
                        activity.startActivityForResult(intent, 1234);
                    }
				}
			});
		}

        // Rebinds dialog fragments under their tags to the current game record and controller, so
        // dialogs restored after recreation act on this game.
        SaveGameDialogFragment.update(DSG_TAG, getSupportFragmentManager(), this, gameMode, controller.gameRecord);

        // create a delete game confirmation dialog
        DeleteGameDialog.refreshDialog(DDQ_TAG, getSupportFragmentManager(), this, this);

        // dialog to exit time game
        ContextDialog.refreshDialog(AskAboutGameExit, getSupportFragmentManager(), this, controller);
    }

    /**
     * Creates and stores a new game record and reports whether the filter dialog was opened.
     * Non-timed modes return true after opening it; the timed mode returns false and starts at
     * once. Difficulty only affects the timed mode: MEDIUM limits countries to region 1, and HARD
     * to regions 2 and 3 combined.
     */
    private boolean prepareGame(GameSessionStore store) {

        CityFilter filter;

        if (gameMode != PlayerType.COMPUTER_TIME_GAME) {
            filter = new CityFilter(Language.fromContext(this));
        } else {
            filter = new CityFilter(Language.fromContext(this));

            // NONE matches no case, so it keeps the default filter just like EASY.
            switch (difficulty) {
                case EASY: // use filter with default value
                    break;

                case MEDIUM:
                    // The country ids are stored as the Vector's string form, for example [4, 9].
                    String countryCodes = CityDatabase.getInstance(this, getSupportFragmentManager()).getCountryIdsByRegion(1).toString();
                    filter.setCountryCode(countryCodes);
                    break;

                case HARD:

                    Vector<Integer> countryCodesList = CityDatabase.getInstance(this, getSupportFragmentManager()).getCountryIdsByRegion(2);
                    // Region 3 ids are appended to the region 2 list, so HARD allows both sets.
                    countryCodesList.addAll(CityDatabase.getInstance(this, getSupportFragmentManager()).getCountryIdsByRegion(3));
                    filter.setCountryCode(countryCodesList.toString());
                    break;
            }
        }

        Date beginTime = new Date();

        // Stays 0 for non-timed modes; a timed game with NONE difficulty gets the EASY value of
        // 180.
        int timeLimit = 0;

        if (gameMode == PlayerType.COMPUTER_TIME_GAME) {
            // часть нижеследующей конструкции можно переделать проще
            if (difficulty == Difficulty.EASY || difficulty == Difficulty.NONE) {
                timeLimit = 180;
            } else if (difficulty == Difficulty.MEDIUM) {
                timeLimit = 300;
            } else if (difficulty == Difficulty.HARD) {
                timeLimit = 420;
            }
        }

        // Replaces savedGame with the new record, which onCreate then reads for its filter.
        savedGame = store.createSavedGame(filter, beginTime, timeLimit, difficulty);

        // Marks this mode's game as unsaved; DeleteGameDialog checks this flag when the deleted
        // game is the latest one.
        AppSettings.setGameStateSaved(false, gameMode.getSourceCode(), this);

        // We need to create dialog
        if (gameMode != PlayerType.COMPUTER_TIME_GAME) {
            showCreateDialog();
            return true;
        }

        return false;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results are only stored here. speechPending makes onPostResume submit them once,
		// even when recognition failed and the results are null.
		if (speechHelper != null) {
			// Results are kept only for this request code with RESULT_OK; cancellations and
			// failures store null.
			if (requestCode == 1234 && resultCode == RESULT_OK) {

				speechResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				speechResults.toString();

			} else{
				speechResults = null;
			}

			speechPending = true;
		}
	}

    @Override
    protected final void onPostResume() {
        super.onPostResume();

        // Submission happens here rather than in onActivityResult, once the activity has fully
        // resumed.
        if(speechPending) {
            speechPending = false;

            if(speechResults != null && speechResults.size() != 0) {
                controller.submitRecognized(speechResults);
            }

            // Clearing the results stops a later resume from submitting the same words again.
            if(speechResults != null) {
                speechResults.clear();
                speechResults = null;
            }
        }
    }

	protected void onResume() {
        super.onResume();

        if (controller != null) {
            // save changed filter into database helper
            controller.getDbHelper().settings = filter;

            // The timer starts only after any create dialog has been accepted.
            if (controller.ready) {
                controller.timer.start();
            }
        }

        // The filter panel is rebuilt on each resume so it shows the current filter.
        FragmentListItems.setupFilterPanel(this, findViewById(android.R.id.content), filter, getSupportFragmentManager(), savedGame);
    }

	@Override
	protected void onPause() {
        super.onPause();

		if (controller != null) {
            // we need stop refresh of timer untill activity is not running
            controller.timer.suspended = true;

			GameSessionStore store = this.controller.savedGameStore;
			int gameId = this.controller.gameRecord.id;
			int gameTime = this.controller.timer.seconds;

			// Writes elapsed seconds into the game's row only while both databases are open; an
			// SQLException is logged and not rethrown, so pausing never fails. Both bound values
			// are passed as strings.
			if (store.database != null && store.savedGames != null) {
				try {
					store.savedGames.getDatabase().execSQL("update saved_games set game_time = ?  where _id = ? ",
							new String[] { String.valueOf(gameTime), String.valueOf(gameId) });
				} catch (SQLException e) {
					store.logError(e);
				}
			}
		}
	}

	/**
	 * Only the score is kept here; onCreate reads it back under the same key.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

		// save score field
		savedInstanceState.putInt("GAME_SCORES", this.controller.scorer.getScore());
	}
    /**
     * The same tags are used for showing these dialogs and for rebinding them in onCreate.
     */
    private static final String DSG_TAG = "DSGT";
    private static final String DDQ_TAG = "DDQ";
    private static final String AskAboutGameExit = "AskAboutGameExit";

	/**
	 * Returns true for each handled item and false otherwise, without delegating to the
	 * superclass.
	 */
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean res = false;

		switch (item.getItemId()) {
		case R.id.menu_item_statistic:
			Intent helpIntent = new Intent(getApplicationContext(), ActivityStatistic.class);

			Bundle extras = new Bundle();

			//  передадим в диалог листок с городами
			ArrayList<PlayedCity> cityList;

            // If the game database cannot be opened, an empty city list is sent instead.
            GameDataDatabase db = controller.openDatabase();
            if (db != null) {
                cityList = db.getPlayedCities();
                db.close();
            } else {
                cityList = new ArrayList<>();
            }

			extras.putParcelableArrayList("PLAYED_CITY_LIST", cityList);

            // propagate list of users
            extras.putParcelableArrayList("GAME_USERS", new ArrayList<>(controller.turnManager.users));

			// then propagate the game language and game time
            extras.putInt("GAME_LANG_ID", controller.gameRecord.filter.getLanguage().index);
            // The statistics screen receives the timer's elapsed seconds together with the played
            // cities, the users and the language index.
            extras.putInt("GAME_TIME", controller.timer.seconds);

			helpIntent.putExtras(extras);
			startActivity(helpIntent);

			res = true;
			break;
		case R.id.menu_delete_game_and_start_new:
			TGHApplication.trackEventFromResource(R.string.event_delete_game_and_start_new_pressed);
            // The activity is passed as the dialog's data, which its onPositive requires.
            new DeleteGameDialog(this).show(getSupportFragmentManager(), DDQ_TAG);
			res = true;
			break;
        case R.id.menu_item_save_game:
            if (controller != null)
                (new SaveGameDialogFragment(controller.gameType, controller.gameRecord, this, this)).show(getSupportFragmentManager(), DSG_TAG);
            res = true;
            break;
        case R.id.menu_item_help_from_comp:
            TGHApplication.trackEventFromResource(R.string.event_hint_pressed);
            // A hint is requested only while the current player still has hints left; otherwise a
            // toast is shown.
            if( controller.turnManager.getCurrentUser().hintCount > 0) {
                controller.requestComputerHelp();
            } else {
                Toast.makeText(this, R.string.text_toast_no_more_help_hit, Toast.LENGTH_SHORT).show();
            }
            res = true;
            break;
        case R.id.action_help:
            Intent helpIntentFromGame = new Intent(getApplicationContext(), ActivityHelp.class);

            Bundle extrasFromGame = new Bundle();

            // Tells ActivityHelp which section to open.
            extrasFromGame.putString("HA", "game");

            helpIntentFromGame.putExtras(extrasFromGame);
            startActivity(helpIntentFromGame);

            res = true;
            break;
		}
		return res;
    }

    @Override
    public void onBackPressed() {
        // In a timed game back asks for confirmation, and the positive answer ends the game
        // through the controller; other modes go back normally.
        if(gameMode == PlayerType.COMPUTER_TIME_GAME) {
            // check for user decide to use current result
            new ExitGameDialog(getString(R.string.exit_game_question), this, controller).show(getSupportFragmentManager(), AskAboutGameExit);
        } else {
            super.onBackPressed();
        }
    }

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.game, menu);

        // Statistics, save and delete are hidden in timed games.
        if(gameMode == PlayerType.COMPUTER_TIME_GAME) {
            MenuItem item = menu.findItem(R.id.menu_item_statistic);
            item.setVisible(false);
            item = menu.findItem(R.id.menu_item_save_game);
            item.setVisible(false);
            item = menu.findItem(R.id.menu_delete_game_and_start_new);
            item.setVisible(false);
        }
		return true;
	}

    /**
     * Applies an accepted filter to the controller and the speech language, then resumes the turn;
     * cancelling only resumes the turn.
     */
    private final class GameStateListener implements OkCancelDialog.ResultCallback {

        private final ActivityGame activity;

        public GameStateListener(ActivityGame activity) {
            this.activity = activity;
        }

        @Override
        public final void onAccepted(String val) {
            // The dialog returns the filter as a string, which is parsed back into a CityFilter.
            activity.filter = CityFilter.parse(val);
            activity.controller.changeFilter(ActivityGame.this.filter);

            if(activity.speechHelper != null) {
                // Keeps voice recognition in the same language as the new filter.
                activity.speechHelper.config = activity.filter.getLanguage();
            }

            if(activity.controller != null) {
                activity.controller.resumeTurn();
            }

            // finally we need to re-initialize filter control
            activity.onResume();
        }

        @Override
        public final void onCancelled() {
            if (ActivityGame.this.controller != null) {
                ActivityGame.this.controller.resumeTurn();
            }
        }
    }

    /*
     *  Dialog shown when the user presses back during a time game
     */
    public static final class ExitGameDialog extends BaseDialog {

        // used by the system to restore the dialog; onResume sets data again
        public ExitGameDialog() {
        }

        /**
         * data must be the GameHelper, because onPositive casts it.
         */
        public ExitGameDialog(String message, Context context, Object data) {
            super(message, context, data);
        }

        @Override
        public final String getMessage() {
            // The no-argument constructor leaves the message empty, so it is read again here.
            return context.getString(R.string.exit_game_question);
        }

        @Override
        public final void onPositive() {
            // Ends the timed game through the controller, then closes the dialog.
            GameHelper controller = (GameHelper)data;

            controller.endTimeGame();
            dismiss();
        }

        @Override
        public final void onNegative() {
            dismiss();
        }

        @Override
        public final String getPositiveLabel() {
            return context.getString(android.R.string.yes);
        }

        @Override
        public final String getNegativeLabel() {
            return context.getString(android.R.string.no);
        }
    }

    /**
     * Asks whether to delete the current game and, on yes, restarts this activity with a new game
     * of the same mode.
     */
    public static final class DeleteGameDialog extends BaseDialog {

        @Override
        public final String getMessage() {
            String message;

            // A dialog restored without a context shows an empty message.
            if(context != null) {
                message = context.getString(R.string.text_question_delete_game_or_not);
            } else {
                message = "";
            }

            return message;
        }

        // called by fragment when it need to restore dialog from state - no parameters awailable
        public DeleteGameDialog() {
        }

        // called from activity to display dial with concrete reference to context and activity
        public DeleteGameDialog(ActivityGame context) {
            super(context.getString(R.string.text_question_delete_game_or_not), context, context);
        }

        /**
         * Only acts when data is an ActivityGame. The latest saved game is read before the
         * deletion, so comparing ids tells whether the deleted game was the latest one. In that
         * case an unsaved flag for the mode is set to saved.
         */
        @Override
        public final void onPositive() {
            if(data != null && data instanceof ActivityGame) {
                ActivityGame activity = (ActivityGame) data;

                // A new store is opened here, independent of the controller's store.
                GameSessionStore store = GameSessionStore.open(activity.gameMode, activity);

                if (activity.controller == null) {
                    // do nothing
                } else {
                    GameRecord deletedGame = activity.controller.gameRecord;
                    GameRecord previousGame = store.getLatestSavedGame();

                    store.deleteSavedGame(deletedGame.id);
                    if(!AppSettings.isGameStateSaved(activity.gameMode.getSourceCode(), activity) &&
                            previousGame.id == deletedGame.id) {
                        AppSettings.setGameStateSaved(true, activity.gameMode.getSourceCode(), activity);
                    }

                    store.close();
                }

                // создаем явный переход
                Intent intent = new Intent(activity.getApplicationContext(), ActivityGame.class);

                Bundle extras = new Bundle();

                // Set before the restart so the new onCreate prepares a fresh game instead of
                // loading one.
                AppSettings.setNewGameFlag(activity);

                extras.putInt("GM", activity.gameMode.code);

                // и передаем его в дополнительные параметры
                intent.putExtras(extras);

                // clear current activity from back stack
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_ACTIVITY_CLEAR_TOP removes the current game screen from the back stack
                // before the new game starts.
                activity.startActivity(intent);
            }
        }

        // do nothing on negative
        @Override
        public final void onNegative() {
        }

    }
}
