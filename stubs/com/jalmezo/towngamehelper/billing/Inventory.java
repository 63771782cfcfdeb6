// Stand-in for the Google Play in-app billing inventory: empty unless a test fills it.
package com.jalmezo.towngamehelper.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	public final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
}
