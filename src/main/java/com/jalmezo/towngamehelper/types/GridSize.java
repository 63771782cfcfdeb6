/*
 * Turns "columns,rows" text into a grid size. The result is 0 by 0 when the text is empty or does
 * not have two parts.
 */
package com.jalmezo.towngamehelper.types;

import android.text.TextUtils;

public final class GridSize {
	public int rows;
	public int columns;
	
	public GridSize() {
		rows = 0;
		columns = 0;
	}	
	
	public static GridSize parse(String value) {
		final GridSize size = new GridSize();
		if (!TextUtils.isEmpty(value)) {
			final String[] values = value.split(",");				
			// Example: "3,4" gives columns 3 and rows 4, while "3" or "3,4,5" keeps 0 by 0. A part
			// that is not a number throws NumberFormatException.
			if (values.length != 0 && values.length == 2) {
				size.columns = Integer.valueOf(values[0]);
				size.rows = Integer.valueOf(values[1]);
			}
		}
		
		return size;
	}
}
