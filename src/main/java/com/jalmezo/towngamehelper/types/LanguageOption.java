/*
 * Pairs a Language with a stored value. The label is the language's name in the device language
 * plus a colon, e.g. "German:" on an English device.
 */
package com.jalmezo.towngamehelper.types;

public final class LanguageOption implements LabeledValue{
	public final Language language;
	public final String value;
	
	public LanguageOption(Language _language, String _value) {
		language = _language;
		value = _value;
	}
	
	@Override
	public String getLabel() {		
		return language.toString() + ":";
	}
	
	@Override
	public String getValue() {
		return value;
	}
}
