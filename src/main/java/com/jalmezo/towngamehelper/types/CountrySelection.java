/*
 * Wraps the array of selectable countries and answers which of them are selected. Every query
 * throws NoCountriesException while countries is null, as it is after construction. selectAll sets
 * the cached tally directly, and countSelected recounts only when the tally is -1.
 */
package com.jalmezo.towngamehelper.types;

import android.content.Context;

import com.jalmezo.towngamehelper.R;

public final class CountrySelection {
	public Context context;
	public SelectableCountry[] countries;
	
	/**
	 * Nothing here sets this back to -1 when a country's selected flag changes, so code that
	 * toggles flags must reset it itself.
	 */
	public int selectedCount;//contains number of selected items, -1 when it has to be counted again
	
	public CountrySelection() {
		countries = null;		
		selectedCount = -1;
	}
	
	public final boolean isCountrySelected(int index) throws NoCountriesException, OutOfBoundaryException {
		if (countries == null) throw new NoCountriesException();
		// Only indices at or past the end get OutOfBoundaryException; a negative index throws
		// ArrayIndexOutOfBoundsException. The exception's toString loads its message through this
		// context.
		if (index >= countries.length) throw new OutOfBoundaryException(context);
		return countries[index].selected;
	}
	
	public final String[] getCountryNames() throws NoCountriesException {
		if (countries == null) throw new NoCountriesException();		
		String[] names = new String[countries.length];
		int i = 0;
		// Names keep the order of countries, so a position here matches an index for
		// isCountrySelected.
		for (SelectableCountry country : countries) {
			names[i++] = country.name;
		}
		return names;		
	}
	
	public final void selectAll() throws NoCountriesException {
		if (countries == null) throw new NoCountriesException();
		for (SelectableCountry country : countries) {
			country.selected = true;
		}
		selectedCount = countries.length;
	}
	
	public final int countSelected() throws NoCountriesException {		
		if (countries == null) throw new NoCountriesException();
	    if (selectedCount == -1) {    	
	    	selectedCount= 0;
	    	for (SelectableCountry country : countries) {
	    		if (country.selected) selectedCount++;
	    	}	    		    	    
	    }
	    return selectedCount;
	}
	
	public final class NoCountriesException extends Exception {
		@Override
	   	public String toString() {
	   		return "SelectedCountriesHolder contain no countries";
	   	}
	}
	
	public final class OutOfBoundaryException extends Exception {		
	   	public OutOfBoundaryException(Context context) {
	   		this.context = context;
	   	}

		private final Context context;
	   	
	   	@Override
	   	public String toString() {
	   		return context.getResources().getString(R.string.error_exception_out_of_boundary);
	   	}
	}
}
