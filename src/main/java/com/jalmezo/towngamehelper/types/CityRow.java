/*
 * Display row for a city. getDisplayName puts the subtitle in parentheses after the title, e.g. "A
 * (B)".
 */
package com.jalmezo.towngamehelper.types;

public final class CityRow {
	public int cityId = 0;
	public String title = new String();
	public String subtitle = new String();
	public boolean isCapital = false;
	
	public final String getDisplayName() {
		return title + " (" + subtitle + ")";		
	}
} 	// CityRow
