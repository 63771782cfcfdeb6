/*
 * Asks the user for a saved game's title. createCustomView opens the session store for the game
 * mode and fills the input with the given game's title or, when there is none, a default title
 * built from the latest saved game's id. onPositive writes the title and the current time into
 * that game's saved_games row, marks the global game state saved when that row is the latest game,
 * and closes the store. Dismissal closes the store too. update points an existing fragment, found
 * by tag, at a new context, mode and game.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.SQLException;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;
import com.jalmezo.towngamehelper.db.GameSessionStore;
import com.jalmezo.towngamehelper.types.GameRecord;
import com.jalmezo.towngamehelper.types.PlayerType;

import java.util.Date;

public final class SaveGameDialogFragment extends BaseDialog {

	//-----------------------------------------------------------------------------------------
	protected PlayerType gameMode;
	private GameRecord savedGame;
	private GameSessionStore saveGameManager;

	public SaveGameDialogFragment() {
		super();
	}

	//-------------------------------------------------------------------------------------------------
	public SaveGameDialogFragment(PlayerType gameMode, GameRecord savedGame, Context context, Object data) {
		// With a null context, the BaseDialog title becomes an empty string.
		super(context != null ? context.getString(R.string.dialog_enter_save_game_title) : "", context, data);
		this.gameMode = gameMode;
		this.savedGame = savedGame;
	}

	//-------------------------------------------------------------------------------------------------
	public static void update(String tag, FragmentManager fragmentManager, Context context, PlayerType gameMode, GameRecord savedGame) {
		if (fragmentManager != null) {
			SaveGameDialogFragment frag = (SaveGameDialogFragment) fragmentManager.findFragmentByTag(tag);
			if (frag != null) {
				// Clears the data held by BaseDialog before the new context, mode and game are
				// set.
				frag.data = null;
				frag.setContext(context);
				frag.gameMode = gameMode;
				frag.savedGame = savedGame;
			}
		}
	}// End update

	//---------------------------------------------------------------------------------------------------------
	@Override
	public final View createCustomView() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		final View dialogView = inflater.inflate(R.layout.dialog_enter_saved_game_title, null);

		// get EditText for an input
		EditText inputName = (EditText) dialogView.findViewById(R.id.editTextSavedGameTitle);

		// When the layout has no input field, nothing is tracked and the store is never opened.
		if (inputName != null) {
			TGHApplication.trackAppView(R.string.screen_dialog_save_game);

			//-- try to open DB for saved games
			saveGameManager = GameSessionStore.open(gameMode, context);

			if (saveGameManager != null) {
				String defaultGameName;
				if (savedGame == null) {
					savedGame = saveGameManager.getLatestSavedGame();
					// The default title is formatted with the latest game's id, or 0 when the
					// store has no saved game.
					defaultGameName = context.getString(R.string.default_save_game_title, savedGame != null ? savedGame.id : 0);
				} else {
					defaultGameName = savedGame.title;
				}
				inputName.setText(defaultGameName);
			}
		}

		return dialogView;
	}

	//=================================================================
	//-- rename the saved game and mark the game state as saved
	//-----------------------------------------------------------------
	@Override
	public final void onPositive() {
		//--------------------------------------------------------------
		GameRecord latestSavedGame = saveGameManager.getLatestSavedGame();
		if (latestSavedGame == null) {
			Toast.makeText(getActivity(), R.string.error_toast_cant_save_game, Toast.LENGTH_SHORT)
			.show();
		} else {
			if (savedGame == null) {
				// With no game given, the rename targets the latest saved game.
				savedGame = latestSavedGame;
			}

			EditText inputName = (EditText) getDialog().findViewById(R.id.editTextSavedGameTitle);

			if (inputName != null && savedGame != null) {
				String title = inputName.getText().toString();
				//-- set default name in case user left it empty
				if (TextUtils.isEmpty(title)) {
					// An empty input falls back to the same default title, built from the target
					// game's id.
					title = context.getString(R.string.default_save_game_title, savedGame != null ? savedGame.id : 0);
				}
				savedGame.title = title;
				//-- store the new title and the current date of the saved game
				int gameId = savedGame.id;
				// The date is stored as epoch milliseconds, converted to a string like the other
				// bound values.
				Date date = new Date();
				if (saveGameManager.database != null && saveGameManager.savedGames != null) {
					try {
						// All three values are bound as string parameters, not concatenated into
						// the SQL.
						saveGameManager.savedGames.getDatabase().execSQL("update saved_games set title = ? , date = ?  where _id = ? ",
								new String[]{title, String.valueOf(date.getTime()), String.valueOf(gameId)});
					} catch (SQLException e) {
						// An SQL error is only logged; the flow continues and still shows the
						// saved toast.
						saveGameManager.logError(e);
					}
				}
				// For example, renaming an older game whose id is lower than the latest leaves the
				// global saved flag unchanged.
				if (latestSavedGame.id == savedGame.id) {
					//-- set save status of global state only if we saved last game in a list
					AppSettings.setGameStateSaved(true, gameMode.getSourceCode(), context);
				}
				Toast.makeText(context, R.string.text_game_saved, Toast.LENGTH_SHORT)
						.show();
				// The store is closed on both branches; onDismiss may call close again.
				saveGameManager.close();

			} else {
				saveGameManager.close();
			}
		}
		//--------------------------------------------------------------
	}// End onPositive

	//-----------------------------------------------------------------
	@Override
	public final void onNegative() {
		// nothing to do here
	}

	//-----------------------------------------------------------------
	@Override
	public final void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The null check covers dialogs whose view never opened the store.
		if (saveGameManager != null) {
			saveGameManager.close();
		}
	}
}
