// Stand-in for Google Analytics v3 MapBuilder (obfuscated names as called): builds the hit map, sends nothing.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class z {

	private final Map<String, String> map = new HashMap<String, String>();

	/** Set: stores the pair (null value allowed). */
	public z a(String key, String value) {
		map.put(key, value);
		return this;
	}

	/** Build: a copy of the pairs. */
	public Map<String, String> a() {
		return new HashMap<String, String>(map);
	}
}
