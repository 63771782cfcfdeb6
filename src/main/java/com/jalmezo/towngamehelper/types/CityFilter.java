/*
 * Holds the city list settings (population grid, country, capitals-only flag, language code),
 * converts them to and from one text line, and turns them into an SqlFilter. getQuery combines the
 * population, country and capital filters, and setCountryCode forces a rebuild. getLanguage parses
 * languageCode on first use when no Language was given to the constructor.
 */
package com.jalmezo.towngamehelper.types;

import android.content.Context;
import android.text.TextUtils;

import com.jalmezo.towngamehelper.database.AndFilter;
import com.jalmezo.towngamehelper.database.CapitalFilter;
import com.jalmezo.towngamehelper.database.CountryFilter;
import com.jalmezo.towngamehelper.database.EmptyFilter;
import com.jalmezo.towngamehelper.database.PopulationFilter;
import com.jalmezo.towngamehelper.database.SqlFilter;

/**
 * Settings serialize as "range@country@capitals@languageCode". The SQL filter is built lazily and
 * cached.
 */
public final class CityFilter {	
	/**
	 * Reads the saved language choice right away. cachedQuery stays null and onlyCapitals false,
	 * so the first getQuery builds from an empty range and an empty country.
	 */
	public CityFilter(Context context) {
		populationRange = "";
		countryCode = "";
		language = Language.fromContext(context);
		languageCode = language.code;
	}
	
	/**
	 * Empty filter with no cached query. getLanguage later falls back to the device default
	 * because languageCode is empty.
	 */
	public CityFilter() {
		populationRange = "";
		countryCode = "";
		onlyCapitals = false;
		languageCode = "";
		cachedQuery = null;
	}

	public CityFilter(Language _language) {
		populationRange = "";
		countryCode = "";
		onlyCapitals = false;
		language = _language;
		languageCode = language.code;
		// Starting with an EmptyFilter as the cache makes getQuery return it unchanged until
		// setCountryCode clears the cache.
		cachedQuery = new EmptyFilter();
	}

	public static CityFilter parse(String value) {
		CityFilter instance;
		if (TextUtils.isEmpty(value)) {
			instance = new CityFilter();
		} else {
			// String.split drops trailing empty parts, so a line with an empty languageCode such
			// as "2,3@@false@" splits into three parts and parses as all defaults. Parts after the
			// fourth are ignored.
			String[] filter = value.split("@");
			instance = new CityFilter();
			if (filter.length >= 4) {
				instance.populationRange = filter[0];
				instance.countryCode = filter[1];
				// parseBoolean yields true only for "true" in any letter case; any other text
				// yields false.
				instance.onlyCapitals = Boolean.parseBoolean(filter[2]);
				instance.languageCode = filter[3];
			}
		}
		return instance;
	}
	
	public final String serialize() {		
		return populationRange + "@"			
				+ countryCode + "@"				
				+ Boolean.toString(onlyCapitals) + "@"
				+ languageCode;
	}
	
	public final void setCountryCode(String _countryCode) {
		countryCode = _countryCode;
		// Clearing the cache makes the next getQuery rebuild with the new country.
		cachedQuery = null;		
	}
	
	public final SqlFilter getQuery() {
		if (cachedQuery == null) {
			SqlFilter populationRestriction = (populationRange.length() != 0
					? 
					new PopulationFilter(GridSize.parse(populationRange), "population")
					: 
					new EmptyFilter());
			
    		SqlFilter restrictions = ((countryCode.length() != 0) 
    				? 
					new CountryFilter(countryCode, "country_id")
					: 
					new EmptyFilter());
			
			// Capitals-only always nests all three filters, empty ones included. Otherwise, when
			// population and country are both active they are joined; with no active country the
			// population filter alone is kept; with only the country active, the country filter
			// stays as is.
			if (onlyCapitals) {
				restrictions = new AndFilter(populationRestriction, new AndFilter(restrictions, new CapitalFilter()));
			} else if (populationRestriction.isActive() && restrictions.isActive()) {
				restrictions = new AndFilter(populationRestriction, restrictions);
			} else if (!restrictions.isActive()) {
				restrictions = populationRestriction;
			}
			
			cachedQuery = restrictions;
		}
	
		return cachedQuery;	
	}
	
	public final Language getLanguage() {
		// Resolved once and then kept. An unknown code becomes ENGLISH inside fromCode.
		if (language == null) {
			language = (languageCode.length() != 0) ? Language.fromCode(languageCode) : Language.getDefault();			
		}				
		return language;
	}
	
	/**
	 * Parsed by GridSize.parse as "columns,rows". Empty means no population restriction.
	 */
	public String populationRange;//comma separated grid
	public String countryCode;
	public boolean onlyCapitals;//true if only capital may be shown for city filter
	public String languageCode;
	
	/**
	 * Null means getQuery must rebuild. Only setCountryCode resets it, so direct writes to
	 * populationRange or onlyCapitals leave the old filter in place until this is set to null.
	 */
	public SqlFilter cachedQuery;
	private Language language;//same to languageCode but already parsed
}
