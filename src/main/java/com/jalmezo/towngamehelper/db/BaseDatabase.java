/*
 * Base for the app's SQLite helpers: keeps the context and sends errors to com.b.a.a_2.a.
 */
package com.jalmezo.towngamehelper.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDatabase extends SQLiteOpenHelper {
	
	protected final Context context;
	

	protected final void logError(Exception error) {
		@SuppressWarnings("unused")
		String msg = getClass().getName() + " - " + error.getLocalizedMessage();
		com.b.a.a_2.a(error);
	}
	
	public BaseDatabase(Context context, String databaseName, int version) {
		// A null cursor factory makes the helper use the default SQLite cursors.
		super(context, databaseName, null, version);
		this.context = context;
	}

}
