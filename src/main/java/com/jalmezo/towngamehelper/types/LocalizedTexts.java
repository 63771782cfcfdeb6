/*
 * Keeps a city's names and wiki urls for each Language, beside its id, population, title and
 * coordinates. Setting a text or url for a language replaces the earlier one. The getters return
 * an empty string when nothing non-empty is stored.
 */
package com.jalmezo.towngamehelper.types;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class LocalizedTexts {
	private final Map<Language, String> texts;	
	private final Map<Language, String> urls;
	public int id;
	public long population;
	public String title;
	public float latitude;
	public float longitude;
    
	public LocalizedTexts() {
    	texts = new HashMap<Language, String>();    	
    	urls = new HashMap<Language, String>();
    	
    	id = 0;
    	population = 0;
    	title = new String();
    	latitude = 0f;	
    	longitude = 0f;
	}
	
    public final void setName(Language language, String text) {
    	texts.put(language, text);
    }
    
    public final void setWiki(Language language, String url) {
    	urls.put(language, url);
    }
    
    public final String getText(Language language) {
    	if (TextUtils.isEmpty(texts.get(language))) {
    		return new String();    		
    	}
    	return texts.get(language);
    }
    
    //url-encoded value prefixed with the language's url prefix
    public final String getEncodedUrl(Language language) {    	
    	if(TextUtils.isEmpty(urls.get(language))) {
    		return new String();
    	}
    	try {
			// URLEncoder turns spaces into "+" and non-ASCII characters into UTF-8 percent
			// escapes, so "San José" becomes "San+Jos%C3%A9" after the language prefix.
			return language.mapping.toString() + URLEncoder.encode(urls.get(language), "UTF-8");
		} catch (UnsupportedEncodingException e) {			
			com.b.a.a_2.a(e);
			return new String();
		}
    }
}
