/*
 * Holds, per language, the boxed upper-case letters a city name can begin with. Each array is
 * built once by of(). Most extend the 26 Latin letters. Some languages leave letters out, such as
 * Q, V and X for Polish.
 */
package com.jalmezo.towngamehelper.types;

/**
 * Upper-case letters a city name can begin with, per language (Language.flagChars).
 */
final class LanguageLetters {
	private static final String LATIN = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	static final Character[] ENGLISH = of(LATIN);
	static final Character[] RUSSIAN = of("АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЭЮЯ");
	static final Character[] DUTCH = of(LATIN);
	static final Character[] GERMAN = of(LATIN + "ÄÖÜ");
	static final Character[] FRENCH = of(LATIN + "É");
	static final Character[] SWEDISH = of(LATIN + "ÅÄÖ");
	static final Character[] ITALIAN = of(LATIN);
	static final Character[] SPANISH = of("ABCDEFGHIJKLMNÑOPQRSTUVWXYZ");
	static final Character[] POLISH = of("ABCĆDEFGHIJKLŁMNOPRSŚTUWYZŹŻ");
	static final Character[] VIETNAMESE = of("AĂÂBCDĐEÊGHIKLMNOÔƠPQRSTUƯVXY");
	static final Character[] PORTUGUESE = of(LATIN);
	
	/**
	 * Turns each char into one Character, so the array keeps the string's order, for example Ñ
	 * right after N for Spanish.
	 */
	private static Character[] of(String letters) {
		Character[] result = new Character[letters.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = letters.charAt(i);
		}
		return result;
	}
}
