package com.jalmezo.towngamehelper.types;

import java.util.ArrayList;

/**
 * A user's letters in one language (a user_used_letters row).
 */
public final class UserLetters {
	public long id;
	public long userId;
	public Language language;
	public ArrayList<Character> letters;
}
