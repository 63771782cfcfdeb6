package com.jalmezo.towngamehelper.types;

import com.jalmezo.towngamehelper.R;

public enum Difficulty {
	EASY(1, R.string.difficultey_easy),
	MEDIUM(2, R.string.difficultey_medium),
	HARD(3, R.string.difficultey_hard),	
	/**
	 * NONE has the same score factor as EASY. GameRecord uses it as its default.
	 */
	NONE(1, R.string.difficultey_none);
	
	public int scoreFactor;
	public int labelRes;
	
	Difficulty(int _scoreFactor, int _resId){
		this.scoreFactor = _scoreFactor;
		this.labelRes = _resId;
	}
}
