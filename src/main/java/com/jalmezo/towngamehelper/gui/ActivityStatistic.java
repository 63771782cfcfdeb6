/*
 * Hosts a StatisticFragment, adding it only on first creation because the fragment manager
 * restores it after that; BaseTrackActivity reports the start and stop of this screen.
 */
package com.jalmezo.towngamehelper.gui;

import android.os.Bundle;

public class ActivityStatistic extends BaseTrackActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			getSupportFragmentManager()
			.beginTransaction()
			.add(android.R.id.content, new StatisticFragment(), "FragmentStatisticsTag")
			.commit();
		}
	}
}
