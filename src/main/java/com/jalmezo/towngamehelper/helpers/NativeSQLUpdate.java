/*
 * Native entry points LanguagePatchTask calls to apply a language patch to the city database.
 */
package com.jalmezo.towngamehelper.helpers;

public class NativeSQLUpdate {
	public static native boolean prepareForUpdate(String dbPath, String patchPath, String langCode);
	public static native int updateLinesForProgress();
	public static native void createIndex();
	public static native void endTransaction();
}
