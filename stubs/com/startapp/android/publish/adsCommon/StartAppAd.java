// Stand-in for the StartApp ad SDK: shows no ads.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * All methods have empty bodies, so no ad is loaded or shown, unlike the StartApp SDK, which shows
 * ads.
 */
public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public static void disableAutoInterstitial() {
	}

	public static void disableSplash() {
	}

	public static void setAutoInterstitialPreferences(AutoInterstitialPreferences preferences) {
	}

	public static void onBackPressed(Context context) {
	}
}
