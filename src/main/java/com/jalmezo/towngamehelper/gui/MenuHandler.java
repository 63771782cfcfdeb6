/*
 * Handles the options menu for a FragmentActivity: it inflates the main menu, hides the remove-ads
 * item based on AppSettings.isAdShown, and sends each selection to help, settings, purchase,
 * app-market rating or the about dialog. The inflated menu is kept so that updateMenu can hide the
 * item again later.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;

public final class MenuHandler extends HelpLauncher {

	private final FragmentActivity activity;
	private Menu menu;

	public MenuHandler(FragmentActivity activity) {
		super();
		this.activity=activity;
	}

	//------------------------------------------------------------------------------------------
	public final boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		switch (item.getItemId()) {
		case R.id.action_help:
			return openHelp(activity);
		case R.id.action_settings:
			/* Start the Preference activity */
			intent = new Intent(activity.getApplicationContext(), ActivityPreference.class);
			activity.startActivity(intent);
			return true;
		case R.id.action_remove_ads:
			//-- launch purchase process
			if (activity instanceof AdSupportActivity) {
				// Only an AdSupportActivity supplies its ad controller as the helper's callback
				// before the purchase starts; other activities leave the callback unchanged.
				TGHApplication.getHelper().callback = ((AdSupportActivity) activity).getAdController();
			}
			TGHApplication.getHelper().launchPurchase(activity);
			return true;
		case R.id.action_rate:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
			try {
				activity.startActivity(intent);
				// The rating event is tracked only after the market activity has started without
				// throwing.
				TGHApplication.trackEventFromResource(R.string.event_hit_rate_app);
				return true;
			}
			catch (ActivityNotFoundException e) {
				Toast.makeText(activity, R.string.error_cant_open_app_market, Toast.LENGTH_SHORT).show();
			}
			// Breaking out reaches the final return false, so the item counts as unhandled when no
			// market app exists.
			break;
		case R.id.action_about:
			AboutDialogFragment aboutFrag = new AboutDialogFragment();
			aboutFrag.show(activity.getSupportFragmentManager(), "ABOUT");
			return true;
		default:
			return false;
		}

		return false;
	}// End onOptionsItemSelected

	public final boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		MenuInflater inflater = activity.getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		//-- hide purchase item if user had already removed ads
		if (AppSettings.isAdShown(activity)) {
			menu.findItem(R.id.action_remove_ads).setVisible(false);
		}
		return true;
	}// End onCreateOptionsMenu

	//------------------------------------------------------------------------------------------
	public final void updateMenu() {
		//-- hide purchase item if user had already removed ads
		if (AppSettings.isAdShown(activity) && menu != null) {
			menu.findItem(R.id.action_remove_ads).setVisible(false);
		}
	}// End updateMenu

}
