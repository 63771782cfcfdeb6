// Stand-in for the Google Play in-app billing inventory query: posts success with an empty inventory (not purchased).
package com.jalmezo.towngamehelper.billing;

import android.os.Handler;

public class QueryInventoryRunnable implements Runnable {

	private final BillingHelper.InventoryListener listener;
	private final Handler handler;

	public QueryInventoryRunnable(BillingHelper helper, BillingHelper.InventoryListener listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), new Inventory());
			}
		});
	}
}
