// Stand-in for the Google Play in-app billing helper: binds to nothing and answers unpaid.
package com.jalmezo.towngamehelper.billing;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

public class BillingHelper {

	public final Context context;
	public boolean setupDone;
	public boolean subscriptionsSupported;
	public ServiceConnection serviceConnection;
	/** Stays null: there is no billing service. */
	public IInAppBillingService service;
	public int requestCode;
	public PurchaseListener purchaseListener;
	public String purchasingItemType;

	public interface SetupListener {
		void onSetupFinished(BillingResult result);
	}

	public interface InventoryListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface PurchaseListener {
		void onIabPurchaseFinished(BillingResult result, Purchase purchase);
	}

	/** Keeps the context; the key is not checked. */
	public BillingHelper(Context context, String key) {
		this.context = context;
	}

	/** Does nothing; context and service stay as they are. */
	public void dispose() {
	}

	public void checkSetupDone(String operation) {
	}

	public void flagStartAsync(String operation) {
	}

	public void flagEndAsync() {
	}

	/** The "RESPONSE_CODE" of the bundle, 0 when absent. */
	public static int getResponseCodeFromBundle(Bundle bundle) {
		return bundle.getInt("RESPONSE_CODE");
	}

	public static String getResponseDesc(int code) {
		return String.valueOf(code);
	}

	/** Handles no result. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
