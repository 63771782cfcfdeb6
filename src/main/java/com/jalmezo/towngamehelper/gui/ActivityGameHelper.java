/*
 * Runs the helper mode of the town game: a grid of letters from the current filter's language,
 * each cell showing a count from the local database helper. Tapping a letter picks a random town
 * for it and shows it in a suggestion dialog. The filter is kept as saved game state under "AKGH"
 * and is replaced on a new game or when the filter dialog is accepted; after that the letters are
 * repopulated and the helper checks for updates. The dialog records the town as played or skipped
 * through the helper and writes the new count into the tapped cell. The activity and dialog share
 * selectedTown, townInfoView and townInfoButton, and saved positions let a recreated dialog be set
 * up again in onCreate.
 */
package com.jalmezo.towngamehelper.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;
import com.jalmezo.towngamehelper.database.UsersTable;
import com.jalmezo.towngamehelper.helpers.BaseDatabaseHelper;
import com.jalmezo.towngamehelper.helpers.LocalDatabaseHelper;
import com.jalmezo.towngamehelper.types.CityFilter;
import com.jalmezo.towngamehelper.types.CityRow;
import com.jalmezo.towngamehelper.types.GameOverException;
import com.jalmezo.towngamehelper.types.Language;
import com.jalmezo.towngamehelper.types.PlayedState;

public class ActivityGameHelper extends BaseActivitiWithFilterCreateDialog {
	
	/**
	 * Index of the tapped letter in the language's flagChars, kept so a recreated suggestion
	 * dialog gets its letter back; -1 means none and is then not saved.
	 */
	private int dialogPosition = -1;
	/**
	 * Position of the tapped cell relative to the grid's first visible child, which the dialog
	 * passes to getChildAt; e.g. tapping position 9 with 4 cells scrolled off gives 5.
	 */
	private int letterViewPosition = -1;
	
	/**
	 * Town currently suggested; its cityId is saved under "DSCID" and read again from the database
	 * on recreation.
	 */
	private CityRow selectedTown;
	/**
	 * Views inside the open suggestion dialog, set by SuggestionDialog.onCreateDialog so
	 * selectTown can show a new town in the same dialog.
	 */
	private TextView townInfoView;
	private ImageView townInfoButton;
	
	/**
	 * Created in onCreate; the null checks in onFilterChanged, populateLetters and onResume guard
	 * against calls made before it exists.
	 */
	private LocalDatabaseHelper helper;

	private final HelpMenuHandler optionsMenu = new HelpMenuHandler(this, "game_helper_mode");

	
	/**
	 * Rebuilds the letter grid so the counts follow the new filter, then lets the helper check for
	 * updates; does nothing until the helper exists.
	 */
	@Override public final void onFilterChanged() {
		if (helper != null) {
			populateLetters();
			helper.checkForUpdate();
		}
	}
	
	@Override public final BaseDatabaseHelper getDatabaseHelper() {
		return helper;
	}

	@Override protected void onStart() {
		super.onStart();
		TGHApplication.reportActivityStart(this);
	}
	@Override protected void onStop() {
		super.onStop();
		TGHApplication.reportActivityStop();
	}	
	
	@Override public void onSaveInstanceState(Bundle savedInstanceState) { 
		super.onSaveInstanceState(savedInstanceState);
		
		// Keys are written only for values that are set.
		if (dialogPosition != -1)
			savedInstanceState.putInt("AGH_DIALOG_POSITION", dialogPosition);
		if (letterViewPosition != -1)
			savedInstanceState.putInt("AGH_DIALOG_LETTER_VIEW_POSITION", letterViewPosition);
		if (selectedTown != null)
			savedInstanceState.putInt("DSCID", selectedTown.cityId);
		
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_helper);
		
		// A game counts as new when the consumed flag says so or when nothing is saved under
		// "AKGH"; either way a state is written at once and the create dialog is shown.
		boolean isNewGame = AppSettings.consumeNewGameFlag(this);
		if (isNewGame) {
			filter = new CityFilter(Language.fromContext(this));
			AppSettings.saveGameState(filter, "AKGH", this);
		}
		else {
			// The loaded filter is used even when no state was saved; in that case it is written
			// back and the run is treated as new.
			filter = AppSettings.loadGameState("AKGH", this);
			if (!AppSettings.hasPref("AKGH", this)) {
				AppSettings.saveGameState(filter, "AKGH", this);
				isNewGame = true;
			}
		}
		
		if (isNewGame)
			showCreateDialog();
			
		FragmentManager fm = this.getSupportFragmentManager();
		// The helper receives the filter and the new-game flag and starts its update before the
		// grid is filled.
		helper = new LocalDatabaseHelper(this, fm, filter, isNewGame);
		helper.startUpdate();
		
		// For a resumed game the grid is filled here only when neither fragment tagged "DAACFDOR"
		// nor "DFC" is present; a new game skips this step.
		if (!isNewGame) {
			boolean hasLetterAdapter = false;
			if (fm != null)
				if (fm.findFragmentByTag("DAACFDOR") != null || fm.findFragmentByTag("DFC") != null)
					hasLetterAdapter = true;
			if (!hasLetterAdapter)
				populateLetters();
		}		
		
		// A SuggestionDialog restored by the system has no data; it gets its letter, cell position
		// and town back from the saved state, with the town reloaded from the database by its id.
		SuggestionDialog dialog = (SuggestionDialog)fm.findFragmentByTag("SuggestionDialog");
		if (dialog != null)
			if (savedInstanceState != null) {
				dialogPosition = savedInstanceState.getInt("AGH_DIALOG_POSITION");
				letterViewPosition = savedInstanceState.getInt("AGH_DIALOG_LETTER_VIEW_POSITION");
				final int tid = savedInstanceState.getInt("DSCID");
				selectedTown = helper.getDbHelper().getCityDetails(tid);
				
				dialog.setup(this, filter.getLanguage().flagChars[dialogPosition], letterViewPosition, selectedTown);
			}
	}
	
	private void populateLetters() {
		// A new adapter is made on each call and also handed to the helper, so the helper holds
		// the adapter now shown in the grid.
		final LetterAdapter letterAdapter = new LetterAdapter(this, filter.getLanguage().flagChars);
		if (helper != null)
			helper.letterAdapter = letterAdapter;
		
		final GridView gridView = (GridView) findViewById(R.id.gridviewLetters);
		setColumnCount(gridView);
		gridView.setAdapter(letterAdapter);
		
		gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
			public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {	
				try {
					// position indexes the same flagChars array given to the adapter, so the
					// letter matches the tapped cell.
					Character letter = filter.getLanguage().flagChars[position];
					dialogPosition = position;
					letterViewPosition = position - parent.getFirstVisiblePosition();
					
					// A null result means no town is left for the letter; it becomes a
					// GameOverException so it reaches the same toast as the helper's own
					// exception.
					selectedTown = helper.pickRandomEntry(letter);
					if (selectedTown == null)
						throw new GameOverException(letter, ActivityGameHelper.this);				
					
					// The dialog gets the visible-relative position so its buttons can find the
					// cell among the grid's children.
					SuggestionDialog dialog = new SuggestionDialog(ActivityGameHelper.this, selectedTown, letter, letterViewPosition);
					dialog.show(ActivityGameHelper.this.getSupportFragmentManager(), "SuggestionDialog");
			
				}
				catch (final GameOverException ex) {
					Toast.makeText(ActivityGameHelper.this, ex.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Picks another town for the open dialog, as its skip button does, and shows it in the
	 * dialog's text view and info button. On SQLException or GameOverException the dialog is
	 * dismissed, the error is shown as a toast and null is returned; selectedTown then keeps its
	 * previous value.
	 */
	private CityRow selectTown(Character letter, Dialog dlg) {
		try {
			selectedTown = helper.pickRandomEntry(letter);
		}
		catch (final SQLException ex) {
			ex.printStackTrace();			
			if (dlg != null) 
				dlg.dismiss();				
			Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
			return null;
		}
		catch (final GameOverException ex) {
			if (dlg != null) 
				dlg.dismiss();
			Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
			return null;
		}
		
		// The views are updated only when a dialog was passed and onCreateDialog has already bound
		// both views.
		if (dlg != null)
			if (townInfoView != null && townInfoButton != null) {
				townInfoView.setText(selectedTown.getDisplayName());
				townInfoView.setOnClickListener(new ItemInfoClickListener(this, selectedTown.cityId));
				townInfoButton.setOnClickListener(new ItemInfoClickListener(this, selectedTown.cityId));
			}
		
		return selectedTown;
	}
	
	/**
	 * Opens ActivityItemInfo for one city, passing its id under "CII".
	 */
	public static final class ItemInfoClickListener implements View.OnClickListener {
		private final Activity activity;
		private final int infoId;
		
		public ItemInfoClickListener(Activity activity, int infoId) {
			this.activity = activity;
			this.infoId = infoId;
		}
		
		public final void onClick(View v) {
			Intent intent = new Intent(activity.getApplicationContext(), ActivityItemInfo.class);	
			Bundle bundle = new Bundle();
			// No INFO_TYPE extra is put, so ActivityItemInfo reads 0 from getInt and takes its
			// city branch.
			bundle.putInt("CII", infoId);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * The column count is recomputed here because the screen shape changes when the activity
	 * handles a rotation itself instead of being recreated.
	 */
	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		GridView gridView = (GridView) findViewById(R.id.gridviewLetters);
		setColumnCount(gridView);
	}
	
	/**
	 * Chooses columns from the screen shape alone: 7 when the display is wider than tall, 4
	 * otherwise; e.g. 1280x720 gives 7 and 720x1280 gives 4. Each of the four rotation values
	 * leads to the same test.
	 */
	private void setColumnCount(final GridView gridView) {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
	    switch (display.getRotation()) {
	        case Surface.ROTATION_0:
	        case Surface.ROTATION_90:
	        	if (metrics.heightPixels < metrics.widthPixels)
	        		gridView.setNumColumns(7);
	        	else
	        		gridView.setNumColumns(4);
	        	break;
	            
	        case Surface.ROTATION_270:
	        case Surface.ROTATION_180:
	        	if (metrics.heightPixels < metrics.widthPixels)
	        		gridView.setNumColumns(7);
	        	else
	        		gridView.setNumColumns(4);
	        	break;
	    }
	}

	
	/**
	 * Gives the filter dialog a callback that rebuilds the game from the accepted filter string.
	 */
	@Override public final OkCancelDialog.ResultCallback createFilterListener() {
		return new ReloadListener(this);
	}

	
	private final class ReloadListener implements OkCancelDialog.ResultCallback {
		private final ActivityGameHelper activity;
		
		public ReloadListener(ActivityGameHelper activity) { this.activity = activity; }

        /**
         * Parses the accepted string into a new filter, passes it to the helper and saves it under
         * "AKGH" before refilling the grid; onResume is then called directly to rebuild the filter
         * panel from the helper's filter.
         */
        @Override public final void onAccepted(final String filterString) {
			if (activity != null) {
				activity.filter = CityFilter.parse(filterString);
				activity.helper.setFilter(activity.filter);
				AppSettings.saveGameState(activity.filter, "AKGH", activity);
				
				activity.populateLetters();
				activity.helper.checkForUpdate();
				
				activity.onResume();
			}
        }

        /**
         * On cancel the filter stays as it was, but the grid is still rebuilt and an update check
         * is run.
         */
        @Override public final void onCancelled() {
        	activity.populateLetters();
        	activity.helper.checkForUpdate();
        }
    };
	
	
	/**
	 * Pushes the activity's filter into the helper and rebuilds the filter panel from it each time
	 * the activity comes to the front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (helper != null) {
			helper.setFilter(filter);
			FragmentListItems.setupFilterPanel(this, findViewById(android.R.id.content), helper.getFilter(), getSupportFragmentManager(), null);
		}
	}
	
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		return optionsMenu.onOptionsItemSelected(item);
	}
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		return optionsMenu.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Shows one cell per letter with the count the helper returns for that letter; the count is
	 * queried on every getView call.
	 */
	public final class LetterAdapter extends ArrayAdapter<Character> {
		private final Character[] letters;
		private final LayoutInflater inflater;
		private final ActivityGameHelper activity;
		
		public LetterAdapter(Context context, Character[] letters) {
			super(context, 0, letters);
			this.activity = (ActivityGameHelper)context;
			this.letters = letters;
			this.inflater = activity.getLayoutInflater();
		}
	 
		@Override public final View getView(int position, View convertView, ViewGroup parent) {
			final Character letter = letters[position];
			// convertView is not reused, so each call inflates a fresh cell.
			final View rowView = inflater.inflate(R.layout.item_grid_letter, null, true);
			final TextView txtTitle = (TextView) rowView.findViewById(R.id.textViewLetter);
			final TextView txtCount = (TextView) rowView.findViewById(R.id.textViewLettersCount);
			
			txtCount.setText("");
			txtTitle.setText(letter.toString());
			txtCount.setText(String.valueOf(activity.helper.countEntries(letter)));
	 
			return rowView;
		}
	}
	
	/**
	 * The no-argument constructor leaves activity null, and onCreateDialog(Bundle) then returns null until setup
	 * is called, as onCreate does after recreation.
	 */
	public static final class SuggestionDialog extends DialogFragment {		
		private ActivityGameHelper activity;
		/**
		 * Relative to the grid's first visible child, as computed in the grid click listener.
		 */
		private int letterPosition;
		private Character letter;
		/**
		 * Town on show; the skip button replaces it with the activity's next pick, which is null
		 * when picking failed.
		 */
		private CityRow town;
		
		public SuggestionDialog() { }		
		public SuggestionDialog(ActivityGameHelper activity, CityRow row, Character letter, int letterPosition) {
			setup(activity, letter, letterPosition, row);
		}
		
		/**
		 * Holds the activity as owner of the shared views and the helper; everything the buttons
		 * use comes from these four fields.
		 */
		public final void setup(ActivityGameHelper activity, Character letter, int letterPosition, CityRow row) {
			this.activity = activity;
			this.letter = letter;
			this.letterPosition = letterPosition;
			this.town = row;
		}
		
		@Override public final Dialog onCreateDialog(Bundle savedInstanceState) {
			if (activity == null)
				return null;	

			TGHApplication.trackAppView(R.string.screen_dialog_suggestion);	
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_town_suggest);	
			
			// The dialog's views are stored on the activity so selectTown can change the shown
			// town without rebuilding the dialog.
			activity.townInfoView = (TextView) dialog.findViewById(R.id.textViewTownInfoSuggestWin);
			activity.townInfoButton = (ImageView) dialog.findViewById(R.id.imageButtonInfoOnSuugestWin);
			// With a null town the views keep their layout defaults and get no click listeners.
			if (town != null) {
				activity.townInfoView.setText(town.getDisplayName());
				activity.townInfoView.setOnClickListener(new ItemInfoClickListener(activity, town.cityId));
				activity.townInfoButton.setOnClickListener(new ItemInfoClickListener(activity, town.cityId));
			}

			Button button = (Button) dialog.findViewById(R.id.buttonAcceptTown);
			button.setOnClickListener(new View.OnClickListener() {
				
				public final void onClick(View v) {
					// Accept records the town as played for UsersTable.LOCAL_USER_1_ID under this
					// letter, then refreshes only the tapped cell's count and closes the dialog.
					activity.helper.saveEntryTimed(town, UsersTable.LOCAL_USER_1_ID, letter, PlayedState.Played);					
					
					if (activity != null) {
						GridView gridView = (GridView) activity.findViewById(R.id.gridviewLetters);
						if (gridView != null) {
							// getChildAt counts only the grid's current children, hence the
							// relative position; a null view means the cell is no longer among
							// them, and then no count is written.
							final View gridItemView = gridView.getChildAt(letterPosition);
							if (gridItemView != null) {				
								final TextView txtCount = (TextView) gridItemView.findViewById(R.id.textViewLettersCount);
								if (txtCount != null)
									txtCount.setText(String.valueOf(activity.helper.countEntries(letter)));
							}
						}
					}
					
					SuggestionDialog.this.dismiss();
				}
			});
			
			button = (Button) dialog.findViewById(R.id.buttonSkipTown);
			button.setOnClickListener(new View.OnClickListener() {
				
				public final void onClick(View v) {
					// Skip records the town as skipped only when one is shown, then asks the
					// activity for the next town; a failed pick dismisses the dialog inside
					// selectTown and leaves town null.
					if (town != null) {
						activity.helper.saveEntryTimed(town, UsersTable.LOCAL_USER_1_ID, letter, PlayedState.Skipped);
						
						if (activity != null) {
							GridView gridView = (GridView) activity.findViewById(R.id.gridviewLetters);
							if (gridView != null) {
								final View gridItemView = gridView.getChildAt(letterPosition);
								if (gridItemView != null) {				
									final TextView txtCount = (TextView) gridItemView.findViewById(R.id.textViewLettersCount);
									if (txtCount != null)
										txtCount.setText(String.valueOf(activity.helper.countEntries(letter)));
								}
							}
						}
					}
					
					town = activity.selectTown(letter, dialog);
				}
			});
			
			// Touches outside do not close the dialog, so it is closed by its buttons or the back
			// key.
			dialog.setCanceledOnTouchOutside(false);
			
			 // Replaces the default dialog window background with a transparent one.
			 ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
			 dialog.getWindow().setBackgroundDrawable(colorDrawable);
			return dialog;
		}
	}
}
