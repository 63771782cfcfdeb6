/*
 * End screen for a timed game. It reads the score, the best-score flag and the difficulty from
 * extras built by createIntent, shows them, and offers three exits that each finish this activity.
 * "Again" restarts a timed game at the same difficulty, the menu button opens the menu in
 * SKIP_MENU mode, and the results button opens ActivityResultsList on this difficulty's tab.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.types.Difficulty;

public class ActivityTimeGameEnd extends AdSupportActivity {

	private Difficulty difficulty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_game_end);
		adController = new BannerAdHelper(findViewById(android.R.id.content), this);
		
		// Extras are required: a null bundle or a missing "GAME_DIFF" throws. A missing score
		// shows 0, and a missing flag hides the best marker.
		Bundle extras = getIntent().getExtras();
		int scores = extras.getInt("SCORES");
		boolean isBest = extras.getBoolean("IS_BEST");
		difficulty = Difficulty.valueOf(extras.getString("GAME_DIFF"));
		((TextView) findViewById(R.id.scoreCount)).setText(String.valueOf(scores));
		((TextView) findViewById(R.id.diffValue)).setText(difficulty.labelRes);
		findViewById(R.id.newBest).setVisibility(isBest ? View.VISIBLE : View.GONE);

		findViewById(R.id.again).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityMenu.startTimedGame(difficulty, ActivityTimeGameEnd.this);
				ActivityTimeGameEnd.this.finish();
			}
		});
		findViewById(R.id.toMenu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityMenu.openMenu(ActivityMenu.MenuMode.SKIP_MENU, ActivityTimeGameEnd.this);
				ActivityTimeGameEnd.this.finish();
			}
		});
		findViewById(R.id.toResults).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ActivityResultsList.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				// Uses the same key and string form that ActivityResultsList parses with
				// Difficulty.valueOf.
				bundle.putString("GAME_DIFF", difficulty.toString());
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Builds the launch intent. With CLEAR_TOP, an existing instance in the task is reused and the
	 * activities above it are cleared.
	 */
	public static Intent createIntent(Context ctx, int scores, boolean isBest, Difficulty difficulty) {
		Intent intent = new Intent(ctx, ActivityTimeGameEnd.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putInt("SCORES", scores);
		bundle.putBoolean("IS_BEST", isBest);
		bundle.putString("GAME_DIFF", difficulty.toString());
		intent.putExtras(bundle);
		return intent;
	}

}
