/*
 * Handles a click on a list row. In a two-pane layout it checks the row and fades in a
 * CityInfoFragment for the item, unless the pane already shows that item. Otherwise it starts
 * ActivityItemInfo with the id under "CII" and INFO_TYPE 0, and passes on the activity's "LBCP"
 * flag.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.jalmezo.towngamehelper.R;

public final class ShowAllItemClickListener extends ShowAllClickListener {

	public ShowAllItemClickListener(ActivityShowAll activity, int itemId, ListView listView, int position) {
		super(activity, itemId, listView, position);
	}

	//-----------------------------------------------------------------------------------------------
	@Override
	public final void onClick(View v) {
		//-- if we need to return users to a last browsed place in a list
		Bundle getArgs = activity.getIntent().getExtras();
		// The flag is read from the intent that launched the list activity; with no extras it is
		// false.
		boolean rememberLastListPosition = getArgs != null && getArgs.getBoolean("LBCP");

		Intent intent;
		Bundle extras;
		//-- if the info fragment is shown next to the list
		if (activity.hasInfoFragment) {
			CityInfoFragment infoFragment = (CityInfoFragment) activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_info);
			if (infoFragment == null || infoFragment.getItemId() != itemId) {
				listView.setItemChecked(position, true);
				infoFragment = new CityInfoFragment(itemId);
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.fragment_info, infoFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			}
		} else {
			intent = new Intent(activity, ActivityItemInfo.class);
			extras = new Bundle();
			extras.putInt("CII", itemId);
			if (rememberLastListPosition) {
				// The flag is copied only when it is set, so the info activity sees it missing
				// rather than false.
				extras.putBoolean("LBCP", true);
			}
			extras.putInt("INFO_TYPE", 0);
			intent.putExtras(extras);
			activity.startActivity(intent);
		}
	}// End onClick
}
