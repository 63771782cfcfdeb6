package com.jalmezo.towngamehelper.types;

/**
 * LocalizedTexts of a city with its country id and capital flag. New instances start at country 0, not a capital.
 */
public final class FlaggedText extends LocalizedTexts {
	public int countryId;
	public boolean isCapital;
	
	public FlaggedText() {
		super();
		countryId = 0;
		isCapital = false;		
	}	
}
