package com.jalmezo.towngamehelper.types;

import com.jalmezo.towngamehelper.R;

public enum Difficulty {
	EASY(1, R.string.difficultey_easy),
	MEDIUM(2, R.string.difficultey_medium),
	HARD(3, R.string.difficultey_hard),	
	/**
	 * NONE has the same player count as EASY. GameRecord uses it as its default.
	 */
	NONE(1, R.string.difficultey_none);
	
	public int playerCount;
	public int labelRes;
	
	Difficulty(int _playerCount, int _resId){
		this.playerCount = _playerCount;
		this.labelRes = _resId;
	}
}
