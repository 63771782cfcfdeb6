package com.jalmezo.towngamehelper.types;

/**
 * A row of the countries table; names, links, id and population come from LocalizedTexts.
 */
public final class Country extends LocalizedTexts {
	public String iso;
	public String iso3;
	public String capital;
	public int capitalId;
	public int area;
	public String continent;
	public String currencyCode;
	public String currencyName;
	public String phone;
	public byte[] flag;
	public int region;
}
