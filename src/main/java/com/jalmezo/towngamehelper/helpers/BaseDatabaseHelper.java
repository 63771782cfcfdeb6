/*
 * Base for the helpers that pick and record cities in the game. It holds a CityDatabase instance
 * obtained for the current filter and leaves opening the per-game GameDataDatabase to subclasses
 * through openDatabase. pickRandomEntry queries the city database for a letter, passing the game
 * database's geoname ids, and returns the details of one random match. countEntries reads a stored
 * per-letter count, and the save methods record a played city with the current time. Each of these
 * four operations throws SQLException first when either database is missing.
 */
package com.jalmezo.towngamehelper.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.db.CityDatabase;
import com.jalmezo.towngamehelper.db.GameDataDatabase;
import com.jalmezo.towngamehelper.database.CityDao;
import com.jalmezo.towngamehelper.database.DatabaseTable;
import com.jalmezo.towngamehelper.types.CityFilter;
import com.jalmezo.towngamehelper.types.CityRow;
import com.jalmezo.towngamehelper.types.GameOverException;
import com.jalmezo.towngamehelper.types.PlayedState;

import java.util.Date;
import java.util.Random;

public abstract class BaseDatabaseHelper {
	protected CityFilter filter;
	protected final boolean useFragments;
	protected final FragmentManager fragmentManager;
	protected final Context context;
	protected CityDatabase dbHelper;

	public BaseDatabaseHelper(Context context, FragmentManager fragmentManager, CityFilter filter, boolean useFragments) {
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.useFragments = useFragments;
		this.filter = filter;
		this.dbHelper = CityDatabase.getInstance(context, fragmentManager, filter);
	}

	public final CityFilter getFilter() {
		return filter;
	}
	
	/**
	 * Also writes the filter into the CityDatabase's settings, so queries made through dbHelper
	 * use it and not only this helper's copy.
	 */
	public final void setFilter(CityFilter filter) {
		if (this.dbHelper!=null)
			this.dbHelper.settings = filter;
		this.filter = filter;
	}
	
	public final CityDatabase getDbHelper() {
		return dbHelper;
	}

	public abstract GameDataDatabase openDatabase();

	/**
	 * The finally block closes the game database and the cursor even when GameOverException or a
	 * query error escapes. A missing database throws before the try, so nothing is closed in that
	 * case.
	 */
	public final CityRow pickRandomEntry(Character c) throws GameOverException, SQLException {
		GameDataDatabase base = openDatabase();
		Cursor res = null;
		if (base==null || dbHelper==null)
			throw new SQLException(context.getResources().getString(R.string.error_bad_database_helpers));
		try {
			String letter = c.toString();
			res = dbHelper.queryCities(letter,base.getGeonameIds());
			DatabaseTable.validateCursor(res,context);
			final int countResults = res.getCount();
			// When no city is left for the letter, the game ends for that letter.
			if (countResults==0) {
				throw new GameOverException(c, context);
			}
			Random rand = new Random();
			if (res.moveToFirst()) {
				// nextInt(countResults) yields 0..count-1. With 5 rows it may pick 3 and move to
				// the fourth row. Only that row's id is read here, and the full details are
				// fetched by a separate call.
				int rand_number = rand.nextInt(countResults);
				res.moveToPosition(rand_number);
				int rand_id = CityDao.getId(res);
				return dbHelper.getCityDetails(rand_id);
			} else {
				Toast t = Toast.makeText(context, R.string.error_toast_text_cursor_is_empty, Toast.LENGTH_SHORT);
				t.show();
				
				return new CityRow();
			}
		}
		finally {
			if (base!=null)
				base.close();
			if (res!=null)
				res.close();
		}
	}
	
	public void onReset () {
	}
	
	public final int countEntries(Character c) throws SQLException {
		GameDataDatabase base = openDatabase();
		int result = 0;
		if (base==null || dbHelper==null)
			throw new SQLException(context.getResources().getString(R.string.error_bad_database_helpers));
		result = base.getLetterCount(c);
		base.close();
		return result;
	}
	
	/**
	 * Uses the caller's open database and leaves closing it to the caller, unlike saveEntryTimed,
	 * which opens and closes its own.
	 */
	public final void saveEntry(CityRow row, int userId, Character letter, PlayedState playedState, GameDataDatabase gameBase) throws SQLException {
		if (gameBase==null || dbHelper==null)
			throw new SQLException(context.getResources().getString(R.string.error_bad_database_helpers));
		gameBase.addPlayedCity(row.cityId, userId, playedState, letter, new Date());
	}

	public final void saveEntryTimed(CityRow row,long userId, Character letter, PlayedState state) throws SQLException {
		GameDataDatabase base = openDatabase();
		if (base==null || dbHelper==null)
			throw new SQLException(context.getResources().getString(R.string.error_bad_database_helpers));
		base.addPlayedCity(row.cityId, userId, state, letter, new Date());
		base.close();
	}
}
