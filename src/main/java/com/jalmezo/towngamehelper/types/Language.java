/*
 * Lists the supported languages, each with a code, a numeric index, flag characters, a database
 * column mapping and a url prefix. The index is also a position in every LanguageName array, so
 * toString can show any language's name in the device language. Lookups by code or index fall back
 * to ENGLISH when nothing matches. fromContext uses the device language when no saved choice
 * exists.
 */
package com.jalmezo.towngamehelper.types;

import android.content.Context;
import android.text.TextUtils;

import com.jalmezo.towngamehelper.database.NamedItemTable;
import com.jalmezo.towngamehelper.gui.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public enum Language {
	
	ENGLISH(LanguageName.ENGLISH, "en", 0, LanguageLetters.ENGLISH, NamedItemTable.LanguageColumns.ENGLISH, UrlPrefix.ENGLISH),
	RUSSIAN(LanguageName.RUSSIAN, "ru", 1, LanguageLetters.RUSSIAN, NamedItemTable.LanguageColumns.RUSSIAN, UrlPrefix.RUSSIAN),
	DUTCH(LanguageName.DUTCH, "nl", 2, LanguageLetters.DUTCH, NamedItemTable.LanguageColumns.DUTCH, UrlPrefix.NETHERLAND),
	GERMAN(LanguageName.GERMAN, "de", 3, LanguageLetters.GERMAN, NamedItemTable.LanguageColumns.GERMAN, UrlPrefix.GERMAN),
	FRENCH(LanguageName.FRENCH, "fr", 4, LanguageLetters.FRENCH, NamedItemTable.LanguageColumns.FRENCH, UrlPrefix.FRENCH),
	SWEDISH(LanguageName.SWEDISH, "sv", 5, LanguageLetters.SWEDISH, NamedItemTable.LanguageColumns.SWEDISH, UrlPrefix.SWEDISH),
	ITALIAN(LanguageName.ITALIAN, "it", 6, LanguageLetters.ITALIAN, NamedItemTable.LanguageColumns.ITALIAN, UrlPrefix.ITALIAN),
	SPANISH(LanguageName.SPANISH, "es", 7, LanguageLetters.SPANISH, NamedItemTable.LanguageColumns.SPANISH, UrlPrefix.SPANISH),
	POLISH(LanguageName.POLISH, "pl", 8, LanguageLetters.POLISH, NamedItemTable.LanguageColumns.POLISH, UrlPrefix.POLISH),
	VIETNAMESE(LanguageName.VIETNAMESE, "vi", 9, LanguageLetters.VIETNAMESE, NamedItemTable.LanguageColumns.VIETNAMESE, UrlPrefix.VIETNAMESE),
	PORTUGUESE(LanguageName.PORTUGUESE, "pt", 10, LanguageLetters.PORTUGUESE, NamedItemTable.LanguageColumns.PORTUGUESE, UrlPrefix.PORTUGUESE);
    
    private final LanguageName names;    
    public final NamedItemTable.LanguageColumns columns;
    public final String code;//iso-639-1 two letter code
    /**
     * Must equal the constant's position in every LanguageName array. fromIndex maps stored
     * indices, such as LanguageInfo.languageIndex, back to a constant.
     */
    public final int index;
    public final Character[] flagChars;
    /**
     * Package-private. LocalizedTexts.getEncodedUrl puts its text in front of encoded wiki urls.
     */
    final UrlPrefix mapping;
    
    private Language(LanguageName _names, String _code, int _index, Character[] _flagChars, NamedItemTable.LanguageColumns _apiLanguage, UrlPrefix _mapping) {
    	names = _names;
    	code = _code;    	
    	index = _index;    	
    	flagChars = _flagChars;   	    	
    	columns = _apiLanguage;
    	mapping = _mapping;
    }
    
    //name of this language in the default language
    @Override
    public String toString() {
    	// Example: on a German device getDefault is GERMAN with index 3, so RUSSIAN shows
    	// "Russisch". An index past the array end falls back to the English name.
    	int defaultIndex = getDefault().index;
    	return names.localNames[(defaultIndex < names.localNames.length)? defaultIndex : 0];
    }
    
    /**
     * The result keeps the input order, with one name for each language.
     */
    public static String[] namesOf(Language[] languages) {
    	String[] localNames = new String[languages.length];
    	int i = 0;
    	for (Language lang : languages) {
    		localNames[i++] = lang.toString();    		
    	}
    	
    	return localNames;
    }
    
    /**
     * @return languages from Language enum model excluding items from supported array. Incoming array must not be null
     */
    public static Language[] excluding(LanguageInfo[] supported) {
    	// Each supported entry is mapped through fromIndex, so an unknown index counts as ENGLISH.
    	// The sizing assumes the entries name distinct languages; a repeated one leaves null slots
    	// at the end of the result.
    	Language[] all = Language.values();    	
    	List<Language> supportedLangs = new ArrayList<Language>();
    	for(LanguageInfo info : supported) {
    		supportedLangs.add(Language.fromIndex(info.languageIndex));
    	}
    	
    	Language[] temp = new Language[all.length - supportedLangs.size()];
    	int i=0;
    	for(Language lang : all) {
    		if (!supportedLangs.contains(lang)) {
    			temp[i++] = lang;
    		}
    	}
    	return temp;
    }
    
    public static int getIndexByCode(String _code) {
    	// Matching ignores case, so "DE" gives 3. An unknown code gives 0, which is ENGLISH's
    	// index, and a null code throws NullPointerException.
    	String codeLower = _code.toLowerCase();
    	for (Language lang : Language.values()) {
    		if (codeLower.compareTo(lang.code)==0) return lang.index;
    	}
    	return 0;
    }
   
    /**
     * Uses the same case-insensitive match as getIndexByCode but returns the constant, with
     * ENGLISH for unknown codes.
     */
    public static Language fromCode(String _code) {
    	String codeLower = _code.toLowerCase();
    	for (Language lang : Language.values()) {
    		if (codeLower.compareTo(lang.code)==0) return lang;
    	}
    	return ENGLISH;
    }
    
    public static Language getDefault() {
    	// A device language outside this list, such as "ja", resolves to ENGLISH.
    	return Language.fromCode(Locale.getDefault().getLanguage());	    	
    }

    public static Language fromContext(Context context) {
    	// A saved choice in AppSettings wins. An empty one means the device language is used.
    	String language = AppSettings.getLanguage(context);
    	if (TextUtils.isEmpty(language)) {
			return Language.getDefault();			
		} else {
			return Language.fromCode(language);
		}
    }
    
    public static Language fromIndex(int index) {
    	for (Language lang : Language.values()) {
    		if (lang.index == index) return lang;
    	}
    	return ENGLISH;
    }
    
    public static String toPatternString() {    	
    	StringBuilder builder = new StringBuilder();
    	builder.append("(");
    	for(Language value : Language.values()) {
			builder.append(value.code);
			builder.append("|");
		}
    	String str = builder.toString();
    	// The trailing "|" is replaced with ")", which gives "(en|ru|nl|de|fr|sv|it|es|pl|vi|pt)"
    	// in declaration order.
    	builder.replace(str.length() - 1, str.length(), ")");
    	return builder.toString(); 
    }
    
    public enum LanguageName {// (en|ru|nl|de|fr|sv|it|es|pl|vi|pt);
    	ENGLISH
    		("English", "Английский", "Engels", "Englisch", "Anglais", "engelska", "Inglese", "Inglés", "angielski", "Anh", "Inglês"),
    	
    	RUSSIAN
    		("Russian", "Русский", "Russisch", "Russisch", "Russie", "Ryska", "russo", "ruso", "rosyjski", "Nga", "russo"),
    	
    	DUTCH
    		("Dutch", "Голандский", "Nederlands", "Dutch", "néerlandais", "nederländska", "Olandese", "holandés", "holenderski", "Hà Lan", "holandês"),
    	
    	GERMAN
    		("German", "Немецкий", "Duits", "Deutsch", "allemand", "Tyska", "tedesco", "alemán", "niemiecki", "Đức", "alemão"),
    	
    	FRENCH
    		("French", "Французский", "Frans", "Französisch", "français", "Franska", "francese", "francés", "francuski", "Pháp", "francês"),
    	
    	SWEDISH
    		("Swedish", "Шведксий", "Shvedksy", "Shvedksy", "Shvedksy", "Shvedksy", "Shvedksy", "Shvedksy", "Shvedksy", "Shvedksy", "Shvedksy"),
   
    	ITALIAN
    		("Italian", "Итальянский", "Italiaans", "Italienisch", "italien", "Italienska", "italiano", "italiano", "włoski", "Ý", "italiano"),
    	
    	SPANISH
    		("Spanish", "Испансикй", "Ispansiky", "Ispansiky", "Ispansiky", "Ispansiky", "Ispansiky", "Ispansiky", "Ispansiky", "Ispansiky", "Ispansiky"),
    	
    	POLISH
    		("Polish", "Польский", "Pools", "Polnisch", "polonais", "polska", "polacco", "polaco", "polski", "Ba Lan", "polonês"),
    	
    	VIETNAMESE
    		("Vietnamese", "Вьетнамсикй", "Vetnamsiky", "Vetnamsiky", "Vetnamsiky", "Vetnamsiky", "Vetnamsiky", "Vetnamsiky", "Vetnamsiky", "Vetnamsiky", "Vetnamsiky"),
    	
    	PORTUGUESE
    		("Portuguese", "Португальский", "Portugees", "Portugiesisch", "Portugais", "Portugisiska", "portoghese", "portugués", "portugalski", "Bồ Đào Nha", "português");
    	    	   	
    	/**
    	 * Exactly 11 names are copied, one for each Language index. Fewer arguments throw
    	 * IndexOutOfBoundsException and extra ones are ignored, so adding a language means adding
    	 * a name to every entry and raising both 11s.
    	 */
    	private LanguageName(String...nameByLanguage) {    		
    		System.arraycopy(nameByLanguage, 0, localNames, 0, 11);
    	}
    	
    	/**
    	 * The initializer runs before the constructor body, so the array already exists when
    	 * arraycopy fills it, even though it is declared below.
    	 */
    	String[] localNames = new String[11];
    }
}
