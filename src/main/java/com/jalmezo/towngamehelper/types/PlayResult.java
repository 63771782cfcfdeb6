/*
 * Outcome of a turn, with a numeric code and a string resource for each constant. fromCode maps 0
 * to 3 onto the matching constants and every other number onto NONE.
 */
package com.jalmezo.towngamehelper.types;

import com.jalmezo.towngamehelper.R;

public enum PlayResult {
	NONE(-1, R.string.text_unknow_user)
	, WAS_PLAYED_BY_USER(0, R.string.text_user_1)
	, WAS_PLAYED_BY_COMPUTER(1, R.string.text_user_is_computer)
	, WAS_SKIPED_BY_USER(2, R.string.text_user_1)
	, WAS_PLAYED_BY_USER_2(3, R.string.text_user_2);
		
	private final int textCode;
	private final int textResource;
	
	private PlayResult(int _code, int _resource) {
		textCode = _code;
		textResource = _resource;
	}
	
	/**
	 * The cases repeat the codes given to the constants, so a new constant needs its own case
	 * here.
	 */
	public static PlayResult fromCode(int _code) {
		switch (_code) {
		case 0:
			return WAS_PLAYED_BY_USER;
		case 1 :
			return WAS_PLAYED_BY_COMPUTER;
		case 2 :
			return WAS_SKIPED_BY_USER;
		case 3 :
			return WAS_PLAYED_BY_USER_2;
		}
		
		return NONE;
	}
}
