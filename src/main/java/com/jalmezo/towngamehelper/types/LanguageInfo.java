/*
 * Describes a language pack by language index, version and city count, and converts between that
 * and pack file names. The name "<code>_<version>.gz" is built by fileName, checked by
 * isValidFileName and parsed back by fromFileName. getFileName gives the ".patch" name of the same
 * pack. Identity rests on index and version only.
 */
package com.jalmezo.towngamehelper.types;

/**
 * An installed or downloaded language pack: language index, pack version and city count.
 * Archive "<code>_<version>.gz", patch "<code>_<version>.patch".
 */
public final class LanguageInfo implements Comparable<LanguageInfo> {
	/**
	 * wordsCount takes UNKNOWN_WORDS_COUNT when the count is not known; a pack parsed from a file
	 * name gets defaultWordsCount (0).
	 */
	public static final int UNKNOWN_WORDS_COUNT = -1, defaultWordsCount = 0;
	
	public int languageIndex;
	public int version;
	public int wordsCount;
	
	public LanguageInfo(int _languageIndex, int _version, int _wordsCount) {
		languageIndex = _languageIndex;
		version = _version;
		wordsCount = _wordsCount;
	}
	
	public static String fileName(int index, int version) {
		return Language.fromIndex(index).code + "_" + version + ".gz";
	}
	
	public static boolean isValidFileName(String fileName) {
		return fileName.matches(Language.toPatternString() + "_\\d+\\.gz");
	}
	
	/**
	 * Expects a name that isValidFileName accepts: the last three chars (".gz") are cut, then the
	 * rest is split on "_", so "<code>_12.gz" gives version 12 and a count of 0.
	 */
	public static LanguageInfo fromFileName(String fileName) {
		String[] parts = fileName.substring(0, fileName.length() - 3).split("_");
		return new LanguageInfo(Language.getIndexByCode(parts[0]), Integer.parseInt(parts[1]), defaultWordsCount);
	}
	
	public String getFileName() {
		return Language.fromIndex(languageIndex).code + "_" + version + ".patch";
	}
	
	/**
	 * wordsCount is ignored, so the same pack with another city count still counts as equal;
	 * hashCode follows this, e.g. index 2 and version 5 hash to 67.
	 */
	@Override
	public boolean equals(Object o) {
		return (o instanceof LanguageInfo) && ((LanguageInfo) o).languageIndex == languageIndex && ((LanguageInfo) o).version == version;
	}
	
	@Override
	public int hashCode() {
		return languageIndex * 31 + version;
	}
	
	/**
	 * Orders by language index alone, so two versions of one language compare as 0.
	 */
	@Override
	public int compareTo(LanguageInfo another) {
		return languageIndex - another.languageIndex;
	}
}
