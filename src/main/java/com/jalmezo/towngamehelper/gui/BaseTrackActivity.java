/*
 * Reports each start and stop of an activity that extends it to the application, after the
 * framework callbacks have run.
 */
package com.jalmezo.towngamehelper.gui;

import android.support.v4.app.FragmentActivity;

import com.jalmezo.towngamehelper.TGHApplication;

public class BaseTrackActivity extends FragmentActivity {
	
	public BaseTrackActivity() {
		super();
	}
	@Override
	public void onStart() {
		super.onStart();
		TGHApplication.reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		TGHApplication.reportActivityStop();
	}
}
