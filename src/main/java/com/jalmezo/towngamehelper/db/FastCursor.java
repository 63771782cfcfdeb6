/*
 * Presents a large query result sorted on one integer column as a single cursor, keeping at most
 * windowSize rows loaded and paging with key-range queries instead of offsets. The factory
 * discards the query SQLite prepared and returns a FastCursor that builds its own SQL from
 * baseQuery, " where " plus selection, and the sort column. Rows lowerIndex up to but not
 * including upperIndex form the current window; moving outside it pages forward past highestKey or
 * backward below lowestKey, one window at a time, until the target is inside. getCount reports the
 * caller's totalCount rather than counting rows.
 */
package com.jalmezo.towngamehelper.db;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.jalmezo.towngamehelper.database.DatabaseTable;

public final class FastCursor extends AbstractCursor {

	public final static class FastCursorFactory implements SQLiteDatabase.CursorFactory {
		
		private final int totalCount;
		private final int windowSize;
    private final String sortColumn;
		private final String baseQuery;
    private final String[] selectionArgs;
    private final String filter;
		private final Context context;
		
		public FastCursorFactory(int totalCount,
			Context context,
			String baseQuery,
			String selectionClause,
			String sortColumn,
			String[] selectionArgs) throws SQLException {
			this.totalCount = totalCount;
			// Always 10000 here, so every cursor this factory makes uses the same window size.
			windowSize = 10000;
			this.context = context;
			this.baseQuery = baseQuery;
			filter = selectionClause;
	    this.sortColumn = sortColumn;
	    this.selectionArgs = selectionArgs;
		}

		@Override
		public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
			FastCursor cursor = new FastCursor(db,totalCount,windowSize,context,
					baseQuery,filter,sortColumn,selectionArgs);
			// The prepared query is closed and the driver told its cursor is closed, since the
			// returned cursor never reads from it.
			query.close();
			masterQuery.cursorClosed();
			return cursor;
		} 
		
	}
	
	private final String sortColumn;
	private final Context context;
	private final String selection;
	private final String[] selectionArgs;
	
	private SQLiteDatabase database;
	
	private final String tag = "FastCursor";
	/**
	 * isDescending is constant false, so forward windows read in ascending order and backward
	 * windows in descending order.
	 */
	private final boolean isSorted = true;
	private final boolean isDescending = false;
	private boolean isReversed;
	private int lowerIndex;
	private int upperIndex;
	private int highestKey;
	private int lowestKey;
	private Cursor cursor;
	private String baseQuery;
	
	private final int windowSize;
	private int totalCount;
	private int position;

	private SQLiteDatabase getDatabase() throws SQLException {
		DatabaseTable.checkDatabase(database,context);
		return database;
	}

	public FastCursor(SQLiteDatabase database, int totalCount, int windowSize, Context context, String baseQuery,
		String selection,
		String sortColumn,
		String[] selectionArgs)
	{
		this.totalCount = totalCount;
		this.windowSize = windowSize;
		this.context = context;
		this.baseQuery = baseQuery;
		this.selection = selection;
		this.sortColumn = sortColumn;
		this.selectionArgs = selectionArgs;
		this.database = database;
		this.position = -1;
		this.cursor= null;
		this.lowerIndex = -1;
		this.upperIndex = -1;
		
		
		// Lower-cased copies drive the search and split, so an injected query ends up lower-cased
		// apart from the sort column.
		baseQuery = baseQuery.toLowerCase();
		sortColumn = sortColumn.toLowerCase();
		// indexOf is a substring test, so a sort column named anywhere in baseQuery, even inside
		// another name, counts as present. Example: "select name from towns" with sort "_id"
		// becomes "select name , _id from towns"; with more than one " from " the query is left
		// unchanged.
		if (baseQuery.indexOf(sortColumn) == -1) {
			String[] parts = baseQuery.split(" from ");
			if (parts.length == 2) {
				this.baseQuery = parts[0] + " , " + this.sortColumn + " from " + parts[1];
			}
		}
		loadFirstWindow();
	}

  @Override 
  public int getCount() { 
      return totalCount; 
  } 
  
  @Override 
  public String[] getColumnNames() { 
      return cursor != null ? cursor.getColumnNames() : null;
  } 
  
  @Override 
  public long getLong(int column) { 
      return hasCursor() ? cursor.getLong(column) : 0; 
  } 
  
  @Override 
  public int getInt(int column) { 
      return hasCursor() ? cursor.getInt(column) : 0; 
  } 
  
  @Override 
  public String getString(int column) {
      return hasCursor() ? cursor.getString(column) : null;
  } 
  
  @Override 
  public short getShort(int column) {
      return hasCursor() ? cursor.getShort(column) : 0;
  } 
  
  @Override 
  public float getFloat(int column) { 
      return hasCursor() ? cursor.getFloat(column) : 0; 
  } 
  
  @Override 
  public double getDouble(int column) { 
      return hasCursor() ? cursor.getDouble(column) : 0; 
  } 
  
  @Override 
  public boolean isNull(int column) { 
      return hasCursor() ? cursor.isNull(column) : false; 
  } 
  
  private boolean hasCursor() { 
      // Getters return 0, null or false whenever no window cursor is loaded or the position is
      // before the start or past the count.
      return position == -1 || position < 0 || (position > getCount()) || cursor == null ? false : true; 
  } 

  @Override
  public boolean onMove(int oldPosition, int newPosition) {
  	
      position = newPosition;
      
      if (position < 0 || position > totalCount) {
          return false;
      }

      int targetPosition = position;
      
      // Check if targetPosition is inside cache
      boolean isInsideCache = targetPosition >= 0 &&
      		 targetPosition <= totalCount &&
              (targetPosition >= lowerIndex
              && targetPosition < upperIndex);

      // If outside, reset the cache and refill
      if (!isInsideCache) {

          // Load first or last window depending on position
    	    if (targetPosition < windowSize) {
    	    	// Any target below windowSize reloads from the start instead of paging back.
    	    	loadFirstWindow();
    	    } else if (targetPosition < lowerIndex) {
              boolean isExisting = true;
    	    	while (isExisting && targetPosition < lowerIndex) {
    	    	  if (lowerIndex != -1) {
    	    	  	if (cursor != null) {
    	    	  		cursor.close();
    	    	  	}
                // Backward page: the windowSize keys just below lowestKey in descending order,
                // read from its end. Example with windowSize 10000 and window [20000, 25000):
                // moving to 15000 loads [10000, 20000), and internal position 5000 maps to cursor
                // row 10000 - 1 - 5000 = 4999.
                cursor = getDatabase().rawQuery(
              		baseQuery +
              		" where " + selection +
                  " and " + sortColumn + " < " + String.valueOf(lowestKey) +
                  " " +
                  " order by "  + sortColumn + (isDescending ? " " : " desc ") +
                  " limit " + String.valueOf(windowSize),
                  selectionArgs);
                isExisting = loadWindow(cursor,false);
                if (isExisting) {
              	  upperIndex = lowerIndex;
              	  lowerIndex = upperIndex - cursor.getCount();
              	  // Paging stops when a window ends past totalCount, starts before 0 or is empty;
              	  // the loop also ends once the target falls inside.
              	  isExisting = upperIndex <= totalCount && lowerIndex >= 0 && upperIndex != lowerIndex; 
                } else {
                  // A failed load falls back to the first window, and the row lookup below then
                  // runs against that window.
                  loadFirstWindow();
                }
    	    	  }    	    	  
    	    	  else {
    	    		  loadFirstWindow();
    	    		  break;
    	    	  }
    	    	}
          } else if (targetPosition > (upperIndex-1)) { 
              boolean isExisting = true;
    	    	while (isExisting && targetPosition > (upperIndex-1)) {
        	    if (lowerIndex != -1) {
    	    	  if (cursor != null) {
    	    	  	cursor.close();
    	    	  }
              // Forward page: the windowSize keys just above highestKey in ascending order.
              // Example with total 25000 and window [0, 10000): moving to 23000 loads [10000,
              // 20000), then a short window [20000, 25000), accepted because 5000 + 20000 equals
              // totalCount.
              cursor = getDatabase().rawQuery(
              baseQuery +
              		" where " + selection +
                  " and " + sortColumn + " > " + String.valueOf(highestKey) +
                  " " +
                  " order by " + sortColumn + (isDescending ? " desc " : " ") + " limit " + String.valueOf(windowSize),
                  selectionArgs);
              isExisting = loadWindow(cursor,true);
              if(isExisting) {
                lowerIndex = upperIndex;
                upperIndex = lowerIndex + cursor.getCount();
                isExisting = upperIndex <= totalCount && lowerIndex >= 0 && upperIndex != lowerIndex;
              } else {
                loadFirstWindow();
              }
        	    }
    	    	else {
    	    		loadFirstWindow();
    	    		break;
    	    	}
            }
    	    }
      }

      // Move to the specific row

  	final int internalPosition = targetPosition - lowerIndex;
      // Rejects a target below the window, which a failed page can leave behind, or a closed
      // cursor.
      if (internalPosition < 0 || cursor.isClosed()) {
          return false;
      }
      return cursor.moveToPosition(isReversed ? cursor.getCount() - 1 - internalPosition : internalPosition); 
  }

  private boolean loadWindow(Cursor cursor, boolean forward) {
  	// A backward window holds its rows in the opposite order, so onMove counts from its end.
  	isReversed = !forward;
  	if (cursor == null) {
  		return false;
  	}
    int count = cursor.getCount();
    
    // A window is accepted when full, or when shorter but ending exactly at totalCount, with
    // upperIndex still holding the previous window's end.
    if (count == 0 ||
    		count != windowSize && count + upperIndex  != totalCount
    		) {
      return false;
    }
    boolean isSuccess;
    isSuccess = cursor.moveToFirst();
    if(isSuccess) {
      // After a load, lowestKey holds the window's lowest key and highestKey its highest; backward
      // queries use lowestKey, forward queries use highestKey.
      if (forward) {
        // Keys are read with getInt, so the sort column must hold integers, and they must be
        // unique for the strict < and > paging not to skip or repeat rows.
        lowestKey = cursor.getInt(cursor.getColumnIndex(sortColumn));
      } else {
        highestKey = cursor.getInt(cursor.getColumnIndex(sortColumn));
      }
      isSuccess = cursor.moveToLast();
      
      if(isSuccess) {

        if (forward) {
          highestKey = cursor.getInt(cursor.getColumnIndex(sortColumn));
        } else {
          lowestKey = cursor.getInt(cursor.getColumnIndex(sortColumn));
        }
      }
    }
    return isSuccess; 
  }

  private void loadFirstWindow() {
	  // Closes any previous window, then reads the first windowSize rows in ascending key order.
	  if (cursor != null) { cursor.close(); }
	  lowerIndex = 0;
	  cursor = getDatabase().rawQuery(
	    		baseQuery +
	    		" where " + selection +
	        " order by "  + sortColumn + (isDescending ? " desc " : " ") +
	        " limit " + String.valueOf(windowSize),
	        selectionArgs);
	  loadWindow(cursor,true);
	  upperIndex = cursor.getCount();
  }
    
  @Override 
  public void close() { 
      // Closes the inner window cursor as well, which the base close does not know about.
      super.close(); 
      if (cursor != null) {
    	  cursor.close();
      }
  }
	
}
