// Stand-in for the Google Play in-app billing service connection: does nothing.
package com.jalmezo.towngamehelper.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class BillingServiceConnection implements ServiceConnection {

	public BillingServiceConnection(BillingHelper helper, BillingHelper.SetupListener listener) {
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
