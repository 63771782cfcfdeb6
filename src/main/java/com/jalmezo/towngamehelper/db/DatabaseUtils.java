/*
 * Static helpers for opening a database file in the app's database directory and for parsing list
 * columns stored as bracketed, comma-separated text.
 */
package com.jalmezo.towngamehelper.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

public final class DatabaseUtils {
	
	public interface StringParser<ItemType> {
		ItemType parse(String string);
	}

	public static SQLiteDatabase openDatabase(String databaseName, Context context)
	  {
		SQLiteDatabase db = null;
		// Returns null when context is null or the opened database reports it is not open; the
		// file is created if missing.
		if (context != null) {
	    File path = context.getDatabasePath(databaseName);
	    SQLiteDatabase temp = SQLiteDatabase.openDatabase(path.getAbsolutePath(), null,
	        SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	    if (temp.isOpen()) {
	    	db = temp;
	    }
		}
	    return db;
	  }	

	public static <ItemsType> ArrayList<ItemsType> parseList(String listStr, StringParser<ItemsType> parser) {
		ArrayList<ItemsType> list = new ArrayList<ItemsType>();
		// All spaces are removed, so "[1, 2]" becomes "1,2". An empty list string still yields one
		// empty token, which is passed to the parser.
		listStr = listStr.replaceAll(" ", "");
		listStr = listStr.replaceAll("\\[", "");
		listStr = listStr.replaceAll("\\]", "");
		String[] strings = listStr.split(",");
		for (int i = 0; i < strings.length; i++) {
			try {
				// A token whose parse throws NumberFormatException is dropped; any other exception
				// propagates.
				list.add(parser.parse(strings[i]));								
			}
			catch (NumberFormatException e) {
			}
		}
		return list;
	}
}
