package com.jalmezo.towngamehelper.types;

import android.content.Context;

import com.jalmezo.towngamehelper.R;

/**
 * No city is left on the letter. The message is read from the context's resources.
 */
public final class GameOverException extends Exception {
	public GameOverException(Character _letter, Context _context) {
		letter = _letter;
		context = _context;
	}
	
	public final Character letter;
	private final Context context;
	
	@Override
	public String toString() {
		return context.getString(R.string.text_game_over, letter);
	}
}
