// Stand-in for a Google Play in-app purchase: only a test creates one.
package com.jalmezo.towngamehelper.billing;

public class Purchase {

	public String sku;
	/** 0 = purchased. */
	public int purchaseState;
}
