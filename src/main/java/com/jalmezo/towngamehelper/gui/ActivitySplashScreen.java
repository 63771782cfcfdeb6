/*
 * Configures the ad SDK according to the ad setting, then adds a SplashFragment on first creation
 * and ignores the back key.
 */
package com.jalmezo.towngamehelper.gui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.startapp.android.publish.adsCommon.AutoInterstitialPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

/**
 * Thin {@link FragmentActivity} which starts the {@link SplashFragment}
 */
public class ActivitySplashScreen extends FragmentActivity {
	static {
		System.loadLibrary("fastupdate");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When isAdShown is false, interstitials run automatically every 10 activities; otherwise
		// both auto-interstitials and the SDK splash are turned off.
		if (!AppSettings.isAdShown(this)) {
			StartAppSDK.init(this, "YOUR_DEV_ID", "YOUR_APP_ID", false);

			StartAppAd.setAutoInterstitialPreferences(new AutoInterstitialPreferences().setActivitiesBetweenAds(10));
		} else {
			StartAppSDK.init(this, "YOUR_DEV_ID", "YOUR_APP_ID", false);
			StartAppAd.disableAutoInterstitial();
			StartAppAd.disableSplash();
		}

		// On re-creation the fragment manager restores the existing SplashFragment, so adding
		// another here would stack two of them.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
			.beginTransaction()
			.add(android.R.id.content, new SplashFragment(), "FragmentSplash")
			.commit();
		}
	}

	@Override
	public void onBackPressed() {
		// disable back button, while this activity is shown
	}
}
