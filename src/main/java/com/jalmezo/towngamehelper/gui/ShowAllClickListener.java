/*
 * Abstract click handler that fixes, at construction, the list screen, an item id, its list view
 * and a row position, for subclasses to read when a click arrives.
 */
package com.jalmezo.towngamehelper.gui;

import android.view.View;
import android.widget.ListView;

public abstract class ShowAllClickListener implements View.OnClickListener {

	final ActivityShowAll activity;
	final int itemId;
	final ListView listView;
	final int position;

	public ShowAllClickListener(ActivityShowAll activity, int itemId, ListView listView, int position) {
		this.activity = activity;
		this.itemId = itemId;
		this.listView = listView;
		this.position = position;
	}
}
