/*
 * Kinds of player, each with a numeric code. fromCode turns a stored code back into a constant.
 */
package com.jalmezo.towngamehelper.types;

public enum PlayerType {
	COMPUTER(0),
	USER(1),
	HELPER(2),
	COMPUTER_TIME_GAME(3),
	NONE(999);
	
	public final int code;
	PlayerType(int _code) {
		code = _code;
	}
	
	public static PlayerType fromCode(int _code) {
		for(PlayerType type : PlayerType.values()) {
			if(type.code == _code) {
				return type;
			}
		}
		
		// An unknown code falls back to COMPUTER, not NONE.
		return PlayerType.COMPUTER;
	}
		
	public final String getSourceCode() {
		String src;
		// Only codes 0 and 1 have a source string. Every other type yields an empty string.
		switch (code) {
			case 0:
				src = "AKCG";
				break;
			case 1:
				src = "AKUG";
				break;
			default:
				src = "";
				break;
		}
		return src;
	}
}
