/*
 * Hosts the dictionary screen and hands the options menu to a MenuHandler whose help page is
 * "dictionary". hasInfoFragment records whether the inflated layout contains a visible info pane,
 * which depends on the layout variant loaded. Activity results go to the application helper first
 * and reach the superclass only when the helper does not handle them.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;

public class ActivityShowAll extends FragmentActivity {
	
	boolean hasInfoFragment = false;
	
	private final MenuHandler menuDelegate;

	public ActivityShowAll() {
		menuDelegate = new MenuHandler(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Set before the menu is built so that the handler opens the dictionary help.
		menuDelegate.helpPage = "dictionary";
		setContentView(R.layout.activity_show_all);
		View infoFrame = findViewById(R.id.fragment_info);
		// False when the layout has no fragment_info view or when that view is hidden or gone.
		hasInfoFragment = (infoFrame != null  && infoFrame.getVisibility() == View.VISIBLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return menuDelegate.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return menuDelegate.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A true return from handleActivityResult means the result was consumed.
		if (!TGHApplication.getHelper().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the menu state each time the screen comes back to the foreground.
		menuDelegate.updateMenu();
	}

}
