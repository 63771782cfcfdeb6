// Stand-in for Google Analytics v3 GAUsage (obfuscated names as called): records nothing.
package com.google.analytics.tracking.android;

public class t {

	private static final t instance = new t();

	public static t a() {
		return instance;
	}

	public void a(a_2 usage) {
	}

	public enum a_2 {
		EASY_TRACKER_ACTIVITY_STOP,
		CONSTRUCT_APP_VIEW,
		CONSTRUCT_EVENT
	}
}
