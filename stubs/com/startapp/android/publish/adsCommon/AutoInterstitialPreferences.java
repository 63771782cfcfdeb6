// Stand-in for the StartApp ad SDK: shows no ads.
package com.startapp.android.publish.adsCommon;

public class AutoInterstitialPreferences {

	public AutoInterstitialPreferences setActivitiesBetweenAds(int activities) {
		return this;
	}
}
