/*
 * Maps each language to its Wikipedia subdomain code.
 */
package com.jalmezo.towngamehelper.types;

/**
 * Wikipedia article url prefix per language (Language.mapping).
 */
enum UrlPrefix {
	ENGLISH("en"),
	RUSSIAN("ru"),
	NETHERLAND("nl"),
	GERMAN("de"),
	FRENCH("fr"),
	SWEDISH("sv"),
	ITALIAN("it"),
	SPANISH("es"),
	POLISH("pl"),
	VIETNAMESE("vi"),
	PORTUGUESE("pt");
	
	private final String code;
	
	UrlPrefix(String _code) {
		code = _code;
	}
	
	/**
	 * The code stands between the scheme and the wikipedia.org host, followed by the wiki path, so
	 * RUSSIAN gives the ru article prefix.
	 */
	@Override
	public String toString() {
		return "http://" + code + ".wikipedia.org/wiki/";
	}
}
