/*
 * Updates a user's achievement row after a game: it reads the stored played-games count, writes it
 * back plus one, then adds the hints used.
 */
package com.jalmezo.towngamehelper.helpers;

import android.content.Context;

import com.jalmezo.towngamehelper.db.AppSettingsDatabase;
import com.jalmezo.towngamehelper.database.AchievementsTable;
import com.jalmezo.towngamehelper.types.Language;

public final class GamePlayRecorder {
	/**
	 * Identifies the achievement row that recordGame reads and updates.
	 */
	public final long userId;
	public AppSettingsDatabase database;
	Language language;

	public GamePlayRecorder(final long userId, final Language language, final Context context) {
		this.userId = userId;
		this.language = language;
		database = AppSettingsDatabase.getInstance(context);
	}

	public final void recordGame(final int hints) {
		AchievementsTable table = database.gameTable;
		// increments the played games counter before storing the result
		table.updateColumn(userId, "played_games", String.valueOf(table.findById(userId).playedGames + 1));
		database.gameTable.addHints(userId, hints);
	}
	
}
