/*
 * A country choice with an id, a name and a selected flag. It also has helpers that parse a
 * bracketed id list and turn ids into an SQL IN clause.
 */
package com.jalmezo.towngamehelper.types;

import java.util.Iterator;
import java.util.Vector;

public final class SelectableCountry {
	
	public int countryId;
	public String name;
	public boolean selected;
	
	public static Vector<Integer> parseCountryIds(String src) {
		// Example: "[3, 7 ,x]" loses its spaces and brackets, splits into "3", "7" and "x", and
		// returns [3, 7]. The "x" part only prints a stack trace.
		String regex = src.replaceAll("\\s","");//clean from spaces
		regex = regex.replaceAll("\\[", "");
		regex = regex.replaceAll("\\]", "");
		String[] countryIds = regex.split(",");
		Vector<Integer> result = new Vector<Integer>();
    	for (int i=0; i < countryIds.length; i++) {
    		try {
				int id = 0;    				
				// Empty parts, as from "[]" or "3,,7", are skipped without adding a 0.
				if (countryIds[i].length() != 0) {
					id = Integer.parseInt(countryIds[i]);
					result.add(id);
				}
    				
			} catch (NumberFormatException e) {    			
				e.printStackTrace();
			}
    	}
    	return result;
	}
	
	public static String buildInClause(Vector<Integer> bindArgs, String columnName) {
		StringBuilder builder = new StringBuilder();
		// Null gives an empty string, while an empty vector still gives " col IN ( )". Ids are
		// appended as plain numbers, so [3, 7] becomes " country_id IN (3, 7 )".
		if (bindArgs == null) {
			return builder.toString();
		}
		
		builder.append(" ");
		builder.append(columnName);
		builder.append(" IN (");
		
		for (Iterator<Integer> it = bindArgs.iterator(); it.hasNext(); ) {
			builder.append(it.next());
			if (it.hasNext()) builder.append(", ");
		}
		builder.append(" )");
    	
    	return builder.toString();	
	}
	
	public SelectableCountry(int _countryId, String _name) {
		countryId = _countryId;
		name = _name;
		this.selected = false;
	}
		
	@Override
	public String toString() {
		return this.name;
	}
}
