/*
 * Holds a letter with a count attached and has no logic.
 */
package com.jalmezo.towngamehelper.types;

public final class LetterEntry {
	public Character letter;
	public int count;
}
