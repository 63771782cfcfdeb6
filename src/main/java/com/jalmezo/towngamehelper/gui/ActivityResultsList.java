/*
 * Shows the top results for one difficulty, with three tabs to switch difficulty and a button that
 * starts a new timed game. The current difficulty comes from the intent extra "GAME_DIFF" and is
 * overridden by saved state. The tab listener, loadResults, the play button and
 * onSaveInstanceState all read or write that one field. Switching tabs writes the field, recolors
 * the tabs, then re-queries the repository and swaps the list adapter.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;
import com.jalmezo.towngamehelper.db.AppSettingsDatabase;
import com.jalmezo.towngamehelper.types.Difficulty;
import com.jalmezo.towngamehelper.types.RankedName;

import java.util.List;

public class ActivityResultsList extends AdSupportActivity {

	/**
	 * Set to EASY by the constructor; it is also the key into the repository's per-difficulty
	 * tables.
	 */
	private Difficulty difficulty;

	private AppSettingsDatabase gameRepository;

	private TextView easyTab;

	private TextView mediumTab;

	private TextView hardTab;

	private List<RankedName> results;

	private ListView resultsList;
	
	private final HelpMenuHandler menuDelegate;

	public ActivityResultsList() {
		difficulty = Difficulty.EASY;
		menuDelegate = new HelpMenuHandler(this, "results");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_results_list);
		
		adController = new BannerAdHelper(findViewById(android.R.id.content), this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// When extras exist they must carry "GAME_DIFF" holding the exact name of a Difficulty
			// constant, because Enum.valueOf throws on a null or unknown name.
			difficulty = Difficulty.valueOf(extras.getString("GAME_DIFF"));
		}
		// Checked after the extras so that a restored instance keeps the tab the user last picked
		// instead of the one it was launched with.
		if (savedInstanceState != null) {
			difficulty = Difficulty.valueOf(savedInstanceState.getString("GAME_DIFF"));
		}

		// Must be assigned before loadResults runs, since loadResults dereferences it.
		gameRepository = AppSettingsDatabase.getInstance(this);

		results = loadResults();

		resultsList = (ListView) findViewById(R.id.resultsList);
		if (results == null || results.isEmpty()) {
			adController = new BannerAdHelper(findViewById(android.R.id.content), this);
		} else {
			resultsList.setAdapter(new ResultsAdapter(this, results));
		}

		findViewById(R.id.playGame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TGHApplication.trackEventFromResource(R.string.event_hit_new_game_from_results);
				ActivityMenu.startTimedGame(difficulty, ActivityResultsList.this);
				ActivityResultsList.this.finish();
			}
		});

		easyTab = (TextView) findViewById(R.id.easyTab);
		easyTab.setOnClickListener(new TabClickListener(Difficulty.EASY));

		mediumTab = (TextView) findViewById(R.id.mediumTab);
		mediumTab.setOnClickListener(new TabClickListener(Difficulty.MEDIUM));

		hardTab = (TextView) findViewById(R.id.hardTab);
		hardTab.setOnClickListener(new TabClickListener(Difficulty.HARD));

		// reloadResults also shows or hides the empty-state layout, which the branch above does
		// not touch.
		reloadResults();
		updateTabColors(difficulty);
	}

	/**
	 * Re-queries results for the current difficulty. On null or empty results it shows
	 * noResultsLayout and clears the adapter, so rows from the previously selected tab disappear.
	 */
	private void reloadResults() {
		results = loadResults();
		if (results == null || results.isEmpty()) {
			findViewById(R.id.noResultsLayout).setVisibility(View.VISIBLE);
			resultsList.setAdapter(null);
		} else {
			findViewById(R.id.noResultsLayout).setVisibility(View.GONE);
			resultsList.setAdapter(new ResultsAdapter(this, results));
		}
	}

	/**
	 * Resets all three tabs to black first, then highlights only the tab that matches value.
	 */
	private void updateTabColors(Difficulty value) {
		easyTab.setTextColor(getResources().getColor(R.color.color_black));
		mediumTab.setTextColor(getResources().getColor(R.color.color_black));
		hardTab.setTextColor(getResources().getColor(R.color.color_black));

		switch (value) {
		case EASY:
			easyTab.setTextColor(getResources().getColor(R.color.color_pressed));
			break;
		case HARD:
			hardTab.setTextColor(getResources().getColor(R.color.color_pressed));
			break;
		case MEDIUM:
			mediumTab.setTextColor(getResources().getColor(R.color.color_pressed));
			break;
		default:
			break;
		}
	}

	/**
	 * Expects difficultyTables to hold an entry for the current difficulty; a missing entry gives
	 * a NullPointerException here.
	 */
	private List<RankedName> loadResults() {
		return gameRepository.difficultyTables.get(difficulty).getTopResults();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("GAME_DIFF", difficulty.toString());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return menuDelegate.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return menuDelegate.onCreateOptionsMenu(menu);
	}

	private final class TabClickListener implements View.OnClickListener {

		private Difficulty difficulty;

		public TabClickListener(Difficulty difficulty) {
			this.difficulty = difficulty;
		}

		@Override
		public final void onClick(View v) {
			// Writes the outer field so that the play button and onSaveInstanceState use the newly
			// picked difficulty.
			ActivityResultsList.this.difficulty = difficulty;
			updateTabColors(difficulty);
			reloadResults();
		}

	}

	/**
	 * Rows are read by position from the outer results field, not from the list passed to the
	 * constructor; onCreate and reloadResults pass that same list.
	 */
	final class ResultsAdapter extends ArrayAdapter<RankedName> {

		private final Context context;

		public ResultsAdapter(Context context, List<RankedName> objects) {
			super(context, R.string.results_list, objects);
			this.context = context;
		}

		@Override
		public final View getView(int pos, View convertView, ViewGroup parent) {
			// Inflates a fresh row on each call. Position 0 is shown as "1. name".
			View view = LayoutInflater.from(context).inflate(R.layout.item_row_results, parent, false);
			((TextView) view.findViewById(R.id.positionAndName)).setText((pos + 1) + ". " + results.get(pos).name);
			((TextView) view.findViewById(R.id.result)).setText(String.valueOf(results.get(pos).rank));

			return view;
		}
	}

}
