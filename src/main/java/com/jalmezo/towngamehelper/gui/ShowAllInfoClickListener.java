/*
 * Handles a click on a list row. In a two-pane layout it checks the row and fades in a
 * CountryInfoFragment for the item, unless the info pane already shows that item. Otherwise it
 * starts ActivityItemInfo with the id under "COI" and INFO_TYPE 1.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.jalmezo.towngamehelper.R;

public final class ShowAllInfoClickListener extends ShowAllClickListener {

	public ShowAllInfoClickListener(ActivityShowAll activity, int itemId, ListView listView, int position) {
		super(activity, itemId, listView, position);
	}

	//-----------------------------------------------------------------------------------------------
	@Override
	public final void onClick(View v) {
		Intent intent;
		Bundle extras;

		//-- if the info fragment is shown next to the list
		if (activity.hasInfoFragment) {
			CountryInfoFragment infoFragment = (CountryInfoFragment) activity.getSupportFragmentManager()
					.findFragmentById(R.id.fragment_info);
			// The replacement is skipped when the pane already shows this item, so repeat clicks
			// don't rebuild it.
			if (infoFragment == null || infoFragment.getItemId() != itemId) {
				listView.setItemChecked(position, true);
				infoFragment = new CountryInfoFragment(itemId);
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.fragment_info, infoFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			}
		} else {
			intent = new Intent(activity, ActivityItemInfo.class);
			extras = new Bundle();
			extras.putInt("COI", itemId);
			extras.putInt("INFO_TYPE", 1);
			intent.putExtras(extras);
			activity.startActivity(intent);
		}
	}// End onClick
}
