/*
 * Base class for screens with a banner. Subclasses assign adController in onCreate, and this class
 * forwards pause and resume to it, dropping it once ads should no longer show.
 */
package com.jalmezo.towngamehelper.gui;

public class AdSupportActivity extends BaseTrackActivity {

	protected BannerAdHelper adController;

	@Override
	public void onPause() {
		if (adController != null) {
			adController.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adController != null) {
			// When isAdShown is true the banner is hidden and the field cleared, so later pauses
			// and resumes skip it.
			if (!AppSettings.isAdShown(this)) {
				adController.onResume();
			} else {
				adController.hideBanner();
				adController = null;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public final BannerAdHelper getAdController() {
		return adController;
	}

}
